// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.android.map.event;

/** Told, on the main thread, whether the map could load its first service layer. */
public interface OnStatusChangedListener {

	/** The map's start-up outcome. */
	enum STATUS {
		INITIALIZED, INITIALIZATION_FAILED
	}

	void onStatusChanged(Object source, STATUS status);
}
