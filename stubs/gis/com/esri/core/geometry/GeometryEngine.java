// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.geometry;

/**
 * Projection between WGS84 longitude/latitude 4326 and spherical Web Mercator (3857, 102100);
 * between one reference and itself (any id, or 3857 and 102100) the geometry is copied. Any
 * other pair throws IllegalArgumentException.
 */
public class GeometryEngine {
	private static final double A = 6378137.0;
	private static final double MAX_LAT = 85.0511287798;

	private GeometryEngine() {
	}

	public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
		if (geometry == null || from == null || to == null) {
			throw new IllegalArgumentException("Geometry and both spatial references are needed");
		}
		if (from.sameAs(to)) {
			return geometry.transform((x, y) -> new double[] { x, y });
		}
		if (from.kind() == SpatialReference.Kind.UNKNOWN || to.kind() == SpatialReference.Kind.UNKNOWN) {
			throw new IllegalArgumentException("Cannot project from " + from + " to " + to);
		}
		return geometry.transform((x, y) -> fromLonLat(to, toLonLat(from, x, y)));
	}

	private static double[] toLonLat(SpatialReference sr, double x, double y) {
		if (sr.kind() == SpatialReference.Kind.GEOGRAPHIC) {
			return new double[] { x, y };
		}
		return new double[] { Math.toDegrees(x / A), Math.toDegrees(2 * Math.atan(Math.exp(y / A)) - Math.PI / 2) };
	}

	private static double[] fromLonLat(SpatialReference sr, double[] lonLat) {
		double lon = lonLat[0], lat = lonLat[1];
		if (sr.kind() == SpatialReference.Kind.GEOGRAPHIC) {
			return new double[] { lon, lat };
		}
		double phi = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)));
		return new double[] { A * Math.toRadians(lon), A * Math.log(Math.tan(Math.PI / 4 + phi / 2)) };
	}
}
