// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

/** A marker drawn with a picture, centred on the point. */
public class PictureMarkerSymbol implements Symbol {
	private final Drawable _drawable;

	public PictureMarkerSymbol(Drawable drawable) {
		_drawable = drawable;
	}

	public Drawable getDrawable() {
		return _drawable;
	}
}
