// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.symbol;

/** A filled marker of the given colour and size (in density-independent pixels). */
public class SimpleMarkerSymbol implements Symbol {
	/** Marker shapes. */
	public enum STYLE {
		CIRCLE
	}

	private final int _color;
	private final int _size;
	private final STYLE _style;

	public SimpleMarkerSymbol(int color, int size, STYLE style) {
		_color = color;
		_size = size;
		_style = style;
	}

	public int getColor() {
		return _color;
	}

	public int getSize() {
		return _size;
	}

	public STYLE getStyle() {
		return _style;
	}
}
