// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.geometry;

/** Base of every geometry: a kind, a dimension and a bounding envelope. */
public abstract class Geometry {

	/** The kinds of geometry this stand-in has. */
	public enum Type {
		POINT, POLYLINE, POLYGON, ENVELOPE
	}

	public abstract Type getType();

	/** 0 for a point, 1 for a line, 2 for an area. */
	public abstract int getDimension();

	/** Writes this geometry's bounds into the given envelope. */
	public abstract void queryEnvelope(Envelope envelope);

	/** A copy of this geometry with every vertex passed through the given function. */
	abstract Geometry transform(CoordinateTransform f);

	/** Maps one coordinate pair to another; used by projection. */
	interface CoordinateTransform {
		double[] apply(double x, double y);
	}
}
