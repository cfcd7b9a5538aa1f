// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.io;

/**
 * Keeps the one process-wide listener that JsonRequest asks about HTTPS certificates the
 * device's trust store refuses. Without a listener such connections fail.
 */
public final class SelfSignedCertificateHandle {
	private static volatile OnSelfSignedCertificateListener _listener;

	private SelfSignedCertificateHandle() {
	}

	public static void setOnSelfSignedCertificateListener(OnSelfSignedCertificateListener listener) {
		_listener = listener;
	}

	public static OnSelfSignedCertificateListener getOnSelfSignedCertificateListener() {
		return _listener;
	}
}
