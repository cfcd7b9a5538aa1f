// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.geometry;

/**
 * Projection between the references SpatialReference lists, through WGS84 longitude/latitude:
 * spherical Web Mercator, and transverse Mercator on the WGS84 ellipsoid for UTM (series to the
 * sixth order, well under a metre within a zone). Any other pair throws IllegalArgumentException.
 */
public class GeometryEngine {
	private static final double A = 6378137.0;
	private static final double F = 1 / 298.257223563;
	private static final double E2 = F * (2 - F);
	private static final double EP2 = E2 / (1 - E2);
	private static final double K0 = 0.9996;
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
		switch (sr.kind()) {
		case GEOGRAPHIC:
			return new double[] { x, y };
		case WEB_MERCATOR:
			return new double[] { Math.toDegrees(x / A), Math.toDegrees(2 * Math.atan(Math.exp(y / A)) - Math.PI / 2) };
		default:
			return utmInverse(x, sr.utmSouth() ? y - 10000000.0 : y, centralMeridian(sr));
		}
	}

	private static double[] fromLonLat(SpatialReference sr, double[] lonLat) {
		double lon = lonLat[0], lat = lonLat[1];
		switch (sr.kind()) {
		case GEOGRAPHIC:
			return new double[] { lon, lat };
		case WEB_MERCATOR:
			double phi = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)));
			return new double[] { A * Math.toRadians(lon), A * Math.log(Math.tan(Math.PI / 4 + phi / 2)) };
		default:
			double[] xy = utmForward(lon, lat, centralMeridian(sr));
			if (sr.utmSouth()) xy[1] += 10000000.0;
			return xy;
		}
	}

	private static double centralMeridian(SpatialReference sr) {
		return sr.utmZone() * 6 - 183;
	}

	/** Meridian arc length from the equator to latitude phi (radians). */
	private static double meridianArc(double phi) {
		double e4 = E2 * E2, e6 = e4 * E2;
		return A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
				- (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
				+ (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
				- (35 * e6 / 3072) * Math.sin(6 * phi));
	}

	private static double[] utmForward(double lon, double lat, double lon0) {
		double phi = Math.toRadians(lat);
		double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
		double n = A / Math.sqrt(1 - E2 * sin * sin);
		double t = tan * tan;
		double c = EP2 * cos * cos;
		double a = Math.toRadians(lon - lon0) * cos;
		double x = K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6
				+ (5 - 18 * t + t * t + 72 * c - 58 * EP2) * Math.pow(a, 5) / 120) + 500000.0;
		double y = K0 * (meridianArc(phi) + n * tan * (a * a / 2
				+ (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * EP2) * Math.pow(a, 6) / 720));
		return new double[] { x, y };
	}

	private static double[] utmInverse(double x, double y, double lon0) {
		double e4 = E2 * E2, e6 = e4 * E2;
		double mu = (y / K0) / (A * (1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256));
		double e1 = (1 - Math.sqrt(1 - E2)) / (1 + Math.sqrt(1 - E2));
		double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
				+ (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
				+ (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
				+ (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
		double sin = Math.sin(phi1), cos = Math.cos(phi1), tan = Math.tan(phi1);
		double c1 = EP2 * cos * cos;
		double t1 = tan * tan;
		double n1 = A / Math.sqrt(1 - E2 * sin * sin);
		double r1 = A * (1 - E2) / Math.pow(1 - E2 * sin * sin, 1.5);
		double d = (x - 500000.0) / (n1 * K0);
		double phi = phi1 - (n1 * tan / r1) * (d * d / 2
				- (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * EP2) * Math.pow(d, 4) / 24
				+ (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * EP2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
		double lambda = (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
				+ (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * EP2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / cos;
		return new double[] { lon0 + Math.toDegrees(lambda), Math.toDegrees(phi) };
	}
}
