// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.geometry;

import java.util.List;

/** One or more paths (query results of line layers). */
public class Polyline extends PathGeometry {

	public Polyline(List<double[]> paths) {
		super(paths);
	}

	@Override
	public Type getType() {
		return Type.POLYLINE;
	}

	@Override
	public int getDimension() {
		return 1;
	}

	@Override
	Geometry transform(CoordinateTransform f) {
		return new Polyline(transformParts(f));
	}
}
