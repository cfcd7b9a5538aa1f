// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.geometry;

/**
 * A spatial reference named by its well-known id (0: none known). GeometryEngine can project
 * between WGS84 longitude/latitude 4326 and Web Mercator 3857 (also named 102100).
 */
public class SpatialReference {
	enum Kind { GEOGRAPHIC, WEB_MERCATOR, UNKNOWN }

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
		if (_wkid == 4326) return Kind.GEOGRAPHIC;
		if (_wkid == 3857 || _wkid == 102100) return Kind.WEB_MERCATOR;
		return Kind.UNKNOWN;
	}

	/** Two references are the same coordinate system (Web Mercator has two ids). */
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
