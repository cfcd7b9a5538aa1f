// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.io;

import java.security.cert.X509Certificate;

/**
 * Whether to trust a server certificate chain that the device's trust store refuses. The app
 * hands one to SelfSignedCertificateHandle; nothing here asks it (no HTTPS trust handling).
 */
public interface OnSelfSignedCertificateListener {
	boolean checkServerTrusted(X509Certificate[] chain, String authType);
}
