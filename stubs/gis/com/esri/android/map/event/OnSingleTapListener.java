// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.android.map.event;

/** Told of a single tap on a loaded map, in view pixels. */
public interface OnSingleTapListener {
	void onSingleTap(float x, float y);
}
