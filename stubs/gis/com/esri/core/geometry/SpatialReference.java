// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.geometry;

/**
 * A spatial reference named by its well-known id (0: none known). GeometryEngine can project
 * between: WGS84 longitude/latitude 4326 (and NAD83 4269, taken as equal to WGS84, a difference
 * of a metre or two); Web Mercator 3857, 102100, 102113, 900913, 3785; and UTM zones on WGS84
 * (32601-32660 north, 32701-32760 south) and NAD83 (26901-26923).
 */
public class SpatialReference {
	enum Kind { GEOGRAPHIC, WEB_MERCATOR, UTM, UNKNOWN }

	private final int _wkid;

	private SpatialReference(int wkid) {
		_wkid = wkid;
	}

	public static SpatialReference create(int wkid) {
		return new SpatialReference(wkid);
	}

	public int getID() {
		return _wkid;
	}

	/** Degrees for longitude/latitude references, metres otherwise (also for unknown projected ones). */
	public Unit getUnit() {
		Kind k = kind();
		boolean geographic = k == Kind.GEOGRAPHIC || (k == Kind.UNKNOWN && _wkid >= 4000 && _wkid < 5000);
		return Unit.create(geographic ? 9102 : 9001);
	}

	Kind kind() {
		if (_wkid == 4326 || _wkid == 4269) return Kind.GEOGRAPHIC;
		if (_wkid == 3857 || _wkid == 102100 || _wkid == 102113 || _wkid == 900913 || _wkid == 3785) return Kind.WEB_MERCATOR;
		if (utmZone() != 0) return Kind.UTM;
		return Kind.UNKNOWN;
	}

	/** The UTM zone, 0 when this is no UTM reference. */
	int utmZone() {
		if (_wkid >= 32601 && _wkid <= 32660) return _wkid - 32600;
		if (_wkid >= 32701 && _wkid <= 32760) return _wkid - 32700;
		if (_wkid >= 26901 && _wkid <= 26923) return _wkid - 26900;
		return 0;
	}

	boolean utmSouth() {
		return _wkid >= 32701 && _wkid <= 32760;
	}

	/** Two references are the same coordinate system (Web Mercator has several ids). */
	boolean sameAs(SpatialReference other) {
		return _wkid == other._wkid || (kind() == Kind.WEB_MERCATOR && other.kind() == Kind.WEB_MERCATOR);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SpatialReference && ((SpatialReference) o)._wkid == _wkid;
	}

	@Override
	public int hashCode() {
		return _wkid;
	}

	@Override
	public String toString() {
		return "SpatialReference[wkid=" + _wkid + "]";
	}
}
