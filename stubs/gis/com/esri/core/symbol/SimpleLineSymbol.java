// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.symbol;

/** A solid line of the given colour and width (in density-independent pixels). */
public class SimpleLineSymbol implements Symbol {
	private final int _color;
	private final float _width;

	public SimpleLineSymbol(int color, float width) {
		_color = color;
		_width = width;
	}

	public int getColor() {
		return _color;
	}

	public float getWidth() {
		return _width;
	}
}
