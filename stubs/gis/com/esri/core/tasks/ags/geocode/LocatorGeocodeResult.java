// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.Point;

/** One address candidate: where it is and how well it matched (0-100). */
public class LocatorGeocodeResult {
	private final Point _location;
	private final int _score;

	LocatorGeocodeResult(Point location, int score) {
		_location = location;
		_score = score;
	}

	public Point getLocation() {
		return _location;
	}

	public int getScore() {
		return _score;
	}
}
