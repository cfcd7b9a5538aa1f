// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Common part of Polyline and Polygon: a list of parts (paths or rings), each a flat array
 * x0, y0, x1, y1, ... The stand-in's own layers, drawing and server answers build and read them.
 */
public abstract class PathGeometry extends Geometry {
	private final List<double[]> _parts;

	protected PathGeometry(List<double[]> parts) {
		List<double[]> copy = new ArrayList<double[]>();
		for (double[] part : parts) {
			copy.add(part.clone());
		}
		_parts = Collections.unmodifiableList(copy);
	}

	/** The parts, each a flat x, y array; callers must not change the arrays. */
	public List<double[]> getParts() {
		return _parts;
	}

	@Override
	public void queryEnvelope(Envelope envelope) {
		double xmin = Double.NaN, ymin = Double.NaN, xmax = Double.NaN, ymax = Double.NaN;
		for (double[] part : _parts) {
			for (int i = 0; i + 1 < part.length; i += 2) {
				xmin = Double.isNaN(xmin) ? part[i] : Math.min(xmin, part[i]);
				xmax = Double.isNaN(xmax) ? part[i] : Math.max(xmax, part[i]);
				ymin = Double.isNaN(ymin) ? part[i + 1] : Math.min(ymin, part[i + 1]);
				ymax = Double.isNaN(ymax) ? part[i + 1] : Math.max(ymax, part[i + 1]);
			}
		}
		envelope.setCoords(xmin, ymin, xmax, ymax);
	}

	List<double[]> transformParts(CoordinateTransform f) {
		List<double[]> out = new ArrayList<double[]>();
		for (double[] part : _parts) {
			double[] p = new double[part.length];
			for (int i = 0; i + 1 < part.length; i += 2) {
				double[] xy = f.apply(part[i], part[i + 1]);
				p[i] = xy[0];
				p[i + 1] = xy[1];
			}
			out.add(p);
		}
		return out;
	}
}
