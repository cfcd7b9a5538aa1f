// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.io;

/**
 * Keeps the one process-wide listener the app hands over for HTTPS certificates the device's
 * trust store refuses. Nothing asks it: the map services here are plain HTTP, and JsonRequest
 * has no HTTPS trust handling of its own.
 */
public final class SelfSignedCertificateHandle {
	private static volatile OnSelfSignedCertificateListener _listener;

	private SelfSignedCertificateHandle() {
	}

	public static void setOnSelfSignedCertificateListener(OnSelfSignedCertificateListener listener) {
		_listener = listener;
	}
}
