// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.geometry;

/**
 * A linear or angular unit, named by its EPSG unit code. Linear units convert through metres,
 * angular ones through radians; a linear value cannot be converted to an angular unit.
 */
public class Unit {
	private final int _code;
	private final boolean _angular;
	private final double _toBase; // metres or radians per unit
	private final String _name;

	private Unit(int code, boolean angular, double toBase, String name) {
		_code = code;
		_angular = angular;
		_toBase = toBase;
		_name = name;
	}

	/** Known codes: 9001 metre, 9002 foot, 9003 US survey foot, 9030 nautical mile, 9035 mile, 9036 kilometre, 9101 radian, 9102 degree. */
	public static Unit create(int code) {
		switch (code) {
		case 9001: return new Unit(code, false, 1.0, "meter");
		case 9002: return new Unit(code, false, 0.3048, "foot");
		case 9003: return new Unit(code, false, 1200.0 / 3937.0, "US survey foot");
		case 9030: return new Unit(code, false, 1852.0, "nautical mile");
		case 9035: return new Unit(code, false, 1609.344, "mile");
		case 9036: return new Unit(code, false, 1000.0, "kilometer");
		case 9101: return new Unit(code, true, 1.0, "radian");
		case 9102: return new Unit(code, true, Math.PI / 180.0, "degree");
		default: throw new IllegalArgumentException("Unknown unit code " + code);
		}
	}

	public static double convertUnits(double value, Unit from, Unit to) {
		if (from._angular != to._angular) {
			throw new IllegalArgumentException("Cannot convert " + from + " to " + to);
		}
		return value * from._toBase / to._toBase;
	}

	@Override
	public String toString() {
		return _name + " (" + _code + ")";
	}
}
