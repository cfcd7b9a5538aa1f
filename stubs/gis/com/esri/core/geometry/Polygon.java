// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.geometry;

import java.util.List;

/** One or more rings (the map's visible extent; query results of area layers). */
public class Polygon extends PathGeometry {

	public Polygon(List<double[]> rings) {
		super(rings);
	}

	@Override
	public Type getType() {
		return Type.POLYGON;
	}

	@Override
	public int getDimension() {
		return 2;
	}

	@Override
	Geometry transform(CoordinateTransform f) {
		return new Polygon(transformParts(f));
	}
}
