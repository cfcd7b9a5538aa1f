// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.symbol;

/** A solid fill of the given colour. */
public class SimpleFillSymbol implements Symbol {
	private final int _color;

	public SimpleFillSymbol(int color) {
		_color = color;
	}

	public int getColor() {
		return _color;
	}
}
