// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.android.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.PathGeometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Graphics kept in the map's spatial reference and drawn by the map, later ones on top. Ids count
 * up from 1 per layer. Graphics may be added from any thread.
 */
public class GraphicsLayer extends Layer {
	private final Map<Integer, Graphic> _graphics = new LinkedHashMap<Integer, Graphic>();
	private int _nextId = 1;

	public GraphicsLayer() {
		super(null);
	}

	public int addGraphic(Graphic graphic) {
		int id;
		synchronized (_graphics) {
			id = _nextId++;
			_graphics.put(id, graphic);
		}
		redraw();
		return id;
	}

	public Graphic getGraphic(int id) {
		synchronized (_graphics) {
			return _graphics.get(id);
		}
	}

	/** All ids, oldest first; empty when the layer holds none. */
	public int[] getGraphicIDs() {
		synchronized (_graphics) {
			int[] ids = new int[_graphics.size()];
			int i = 0;
			for (int id : _graphics.keySet()) {
				ids[i++] = id;
			}
			return ids;
		}
	}

	/**
	 * Ids of at most max graphics within tolerance pixels of the view point (x, y), topmost
	 * first; a point inside an area counts as on it. Empty when the layer is on no loaded map.
	 */
	public int[] getGraphicIDs(float x, float y, int tolerance, int max) {
		MapView map = _map;
		Point at = map == null ? null : map.toMapPoint(x, y);
		if (at == null) {
			return new int[0];
		}
		double reach = tolerance * map.resolution();
		int[] ids = getGraphicIDs();
		List<Integer> hits = new ArrayList<Integer>();
		for (int i = ids.length - 1; i >= 0 && hits.size() < max; i--) {
			Graphic g = getGraphic(ids[i]);
			if (g != null && g.getGeometry() != null && distance(g.getGeometry(), at.getX(), at.getY()) <= reach) {
				hits.add(ids[i]);
			}
		}
		int[] out = new int[hits.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = hits.get(i);
		}
		return out;
	}

	public void removeAll() {
		synchronized (_graphics) {
			_graphics.clear();
		}
		redraw();
	}

	private void redraw() {
		MapView map = _map;
		if (map != null) {
			map.postInvalidate();
		}
	}

	/** Distance in map units from (x, y) to the geometry; 0 inside an area. */
	private static double distance(Geometry g, double x, double y) {
		if (g instanceof Point) {
			return Math.hypot(((Point) g).getX() - x, ((Point) g).getY() - y);
		}
		List<double[]> parts = parts(g);
		boolean area = g.getDimension() == 2;
		boolean inside = false;
		double best = Double.MAX_VALUE;
		for (double[] p : parts) {
			int n = p.length / 2;
			int segments = area ? n : n - 1;
			for (int i = 0; i < segments; i++) {
				int j = (i + 1) % n;
				double x1 = p[2 * i], y1 = p[2 * i + 1], x2 = p[2 * j], y2 = p[2 * j + 1];
				best = Math.min(best, segmentDistance(x, y, x1, y1, x2, y2));
				if (area && ((y1 > y) != (y2 > y)) && x < (x2 - x1) * (y - y1) / (y2 - y1) + x1) {
					inside = !inside;
				}
			}
			if (n == 1) {
				best = Math.min(best, Math.hypot(p[0] - x, p[1] - y));
			}
		}
		return inside ? 0 : best;
	}

	private static double segmentDistance(double px, double py, double x1, double y1, double x2, double y2) {
		double dx = x2 - x1, dy = y2 - y1;
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - x1) * dx + (py - y1) * dy) / len2));
		return Math.hypot(px - (x1 + t * dx), py - (y1 + t * dy));
	}

	/** The outline of a path geometry or an envelope as flat x, y parts. */
	private static List<double[]> parts(Geometry g) {
		if (g instanceof PathGeometry) {
			return ((PathGeometry) g).getParts();
		}
		Envelope e = new Envelope();
		g.queryEnvelope(e);
		return Arrays.asList(new double[] { e.getXMin(), e.getYMin(), e.getXMin(), e.getYMax(),
				e.getXMax(), e.getYMax(), e.getXMax(), e.getYMin() });
	}

	/** Draws every graphic with its symbol; a graphic without a known symbol is drawn in black. */
	void draw(Canvas canvas, MapView map, Paint paint) {
		float density = map.getResources().getDisplayMetrics().density;
		int[] ids = getGraphicIDs();
		for (int id : ids) {
			Graphic g = getGraphic(id);
			if (g == null || g.getGeometry() == null) continue;
			Geometry geometry = g.getGeometry();
			Object symbol = g.getSymbol();
			paint.reset();
			paint.setAntiAlias(true);
			paint.setColor(0xFF000000);
			if (geometry instanceof Point) {
				float[] s = map.toScreen(((Point) geometry).getX(), ((Point) geometry).getY());
				if (s == null) continue;
				if (symbol instanceof PictureMarkerSymbol && ((PictureMarkerSymbol) symbol).getDrawable() != null) {
					Drawable d = ((PictureMarkerSymbol) symbol).getDrawable();
					int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : (int) (24 * density);
					int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : (int) (24 * density);
					d.setBounds((int) s[0] - w / 2, (int) s[1] - h / 2, (int) s[0] + w / 2, (int) s[1] + h / 2);
					d.draw(canvas);
				} else {
					float size = 8;
					if (symbol instanceof SimpleMarkerSymbol) {
						paint.setColor(((SimpleMarkerSymbol) symbol).getColor());
						size = ((SimpleMarkerSymbol) symbol).getSize();
					}
					canvas.drawCircle(s[0], s[1], size * density / 2, paint);
				}
				continue;
			}
			Path path = new Path();
			boolean area = geometry instanceof Polygon || geometry instanceof Envelope;
			for (double[] p : parts(geometry)) {
				for (int i = 0; i + 1 < p.length; i += 2) {
					float[] s = map.toScreen(p[i], p[i + 1]);
					if (s == null) return;
					if (i == 0) path.moveTo(s[0], s[1]); else path.lineTo(s[0], s[1]);
				}
				if (area) path.close();
			}
			if (area && symbol instanceof SimpleFillSymbol) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(((SimpleFillSymbol) symbol).getColor());
			} else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2 * density);
				if (symbol instanceof SimpleLineSymbol) {
					paint.setColor(((SimpleLineSymbol) symbol).getColor());
					paint.setStrokeWidth(((SimpleLineSymbol) symbol).getWidth() * density);
				}
			}
			canvas.drawPath(path, paint);
		}
	}
}
