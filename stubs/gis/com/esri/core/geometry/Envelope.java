// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.geometry;

/** An axis-aligned rectangle. A new empty envelope has NaN coordinates until they are set. */
public class Envelope extends Geometry {
	private double _xmin = Double.NaN;
	private double _ymin = Double.NaN;
	private double _xmax = Double.NaN;
	private double _ymax = Double.NaN;

	public Envelope() {
	}

	public Envelope(double xmin, double ymin, double xmax, double ymax) {
		setCoords(xmin, ymin, xmax, ymax);
	}

	/** An envelope of the given width and height centred on the point. */
	public Envelope(Point center, double width, double height) {
		this(center.getX() - width / 2, center.getY() - height / 2,
				center.getX() + width / 2, center.getY() + height / 2);
	}

	public void setCoords(double xmin, double ymin, double xmax, double ymax) {
		_xmin = xmin;
		_ymin = ymin;
		_xmax = xmax;
		_ymax = ymax;
	}

	public double getXMin() { return _xmin; }
	public double getYMin() { return _ymin; }
	public double getXMax() { return _xmax; }
	public double getYMax() { return _ymax; }
	public void setXMin(double v) { _xmin = v; }
	public void setYMin(double v) { _ymin = v; }
	public void setXMax(double v) { _xmax = v; }
	public void setYMax(double v) { _ymax = v; }

	public double getWidth() {
		return _xmax - _xmin;
	}

	public double getHeight() {
		return _ymax - _ymin;
	}

	public Point getLowerLeft() {
		return new Point(_xmin, _ymin);
	}

	public Point getUpperRight() {
		return new Point(_xmax, _ymax);
	}

	@Override
	public Type getType() {
		return Type.ENVELOPE;
	}

	@Override
	public int getDimension() {
		return 2;
	}

	@Override
	public void queryEnvelope(Envelope envelope) {
		envelope.setCoords(_xmin, _ymin, _xmax, _ymax);
	}

	/** The bounds of the four transformed corners. */
	@Override
	Geometry transform(CoordinateTransform f) {
		double[][] corners = { f.apply(_xmin, _ymin), f.apply(_xmin, _ymax), f.apply(_xmax, _ymin), f.apply(_xmax, _ymax) };
		Envelope e = new Envelope(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
		for (double[] c : corners) {
			e.setCoords(Math.min(e._xmin, c[0]), Math.min(e._ymin, c[1]), Math.max(e._xmax, c[0]), Math.max(e._ymax, c[1]));
		}
		return e;
	}

	@Override
	public String toString() {
		return "Envelope[" + _xmin + ", " + _ymin + ", " + _xmax + ", " + _ymax + "]";
	}
}
