// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.geometry;

/** A point in map units or, for screen points, in pixels. */
public class Point extends Geometry {
	private final double _x;
	private final double _y;

	public Point(double x, double y) {
		_x = x;
		_y = y;
	}

	public double getX() {
		return _x;
	}

	public double getY() {
		return _y;
	}

	@Override
	public Type getType() {
		return Type.POINT;
	}

	@Override
	public int getDimension() {
		return 0;
	}

	@Override
	public void queryEnvelope(Envelope envelope) {
		envelope.setCoords(_x, _y, _x, _y);
	}

	@Override
	Geometry transform(CoordinateTransform f) {
		double[] p = f.apply(_x, _y);
		return new Point(p[0], p[1]);
	}

	@Override
	public String toString() {
		return "Point[" + _x + ", " + _y + "]";
	}
}
