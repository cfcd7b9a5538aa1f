// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A plain map view, no renderer: it keeps its layers, its extent and spatial reference, draws
 * the graphics layers' graphics on a plain background (no service images), shows a callout,
 * and turns taps into map points.
 *
 * Start-up: every layer with a URL loads on its own thread (see ServiceLayer). When the first
 * such layer added has loaded, the map takes its spatial reference and, unless an extent was
 * already set, its full extent, and calls the status listener with INITIALIZED on the main
 * thread; when that layer fails, with INITIALIZATION_FAILED. Later layers load the same way
 * but change nothing of the map.
 *
 * setExtent may be called from any thread; off the main thread it takes effect there.
 * The shown extent is the set extent widened on one axis to the view's shape. Touch: a single
 * tap goes to the tap listener (only once loaded); the map does not pan or zoom by touch (the
 * app sets the extent itself).
 */
public class MapView extends ViewGroup {
	private static final String TAG = "MapView";

	private final List<Layer> _layers = new ArrayList<Layer>();
	private final Handler _main = new Handler(Looper.getMainLooper());
	private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Layer _baseLayer;
	private volatile Envelope _extent;
	private volatile SpatialReference _spatialReference;
	private volatile boolean _loaded;
	private boolean _paused;
	private OnStatusChangedListener _statusListener;
	private OnSingleTapListener _tapListener;
	private Callout _callout;
	private LocationService _locationService;
	private GestureDetector _gestures;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * A map of one dynamic map service layer. The stand-in has no sign-in, so the user name and
	 * password are not used.
	 */
	public MapView(Context context, String mapUrl, String user, String password) {
		this(context);
		addLayer(new ArcGISDynamicMapServiceLayer(mapUrl));
	}

	private void init() {
		setWillNotDraw(false);
		setBackgroundColor(0xFFEAE6DC);
		_gestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (_loaded && _tapListener != null) {
					_tapListener.onSingleTap(e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	/** Adds the layer on top and, if it has a URL, starts loading it. Returns its index. */
	public int addLayer(final Layer layer) {
		layer._map = this;
		_layers.add(layer);
		if (layer.getUrl() != null) {
			if (_baseLayer == null) {
				_baseLayer = layer;
			}
			Thread loader = new Thread(new Runnable() {
				public void run() {
					Exception error = null;
					try {
						layer.initLayer();
					} catch (Exception e) {
						error = e;
					}
					final Exception failure = error;
					_main.post(new Runnable() {
						public void run() {
							layerLoaded(layer, failure);
						}
					});
				}
			}, "layer-" + layer.getID());
			loader.setDaemon(true);
			loader.start();
		}
		postInvalidate();
		return _layers.size() - 1;
	}

	private void layerLoaded(Layer layer, Exception error) {
		if (error != null) {
			Log.w(TAG, "Layer " + layer.getUrl() + " failed to load", error);
		}
		if (layer != _baseLayer || _loaded) {
			return;
		}
		if (error != null || layer.getFullExtent() == null) {
			fireStatus(OnStatusChangedListener.STATUS.INITIALIZATION_FAILED);
			return;
		}
		_spatialReference = layer.getSpatialReference() != null ? layer.getSpatialReference() : SpatialReference.create(0);
		if (_extent == null) {
			Envelope full = layer.getFullExtent();
			_extent = new Envelope(full.getXMin(), full.getYMin(), full.getXMax(), full.getYMax());
		}
		_loaded = true;
		requestLayout();
		invalidate();
		fireStatus(OnStatusChangedListener.STATUS.INITIALIZED);
	}

	private void fireStatus(OnStatusChangedListener.STATUS status) {
		if (_statusListener != null) {
			_statusListener.onStatusChanged(this, status);
		}
	}

	public void removeLayer(int index) {
		Layer layer = _layers.remove(index);
		layer._map = null;
		postInvalidate();
	}

	public Layer[] getLayers() {
		return _layers.toArray(new Layer[_layers.size()]);
	}

	public Layer getLayer(int index) {
		return _layers.get(index);
	}

	/** Null until the first service layer has loaded. */
	public SpatialReference getSpatialReference() {
		return _spatialReference;
	}

	public boolean isLoaded() {
		return _loaded;
	}

	/** Sets the area to show; an empty or inverted envelope is ignored. */
	public void setExtent(Envelope extent) {
		if (Looper.myLooper() != Looper.getMainLooper() && extent != null) {
			// Views change on the main thread only; a call from elsewhere takes effect there.
			final Envelope copy = new Envelope(extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax());
			_main.post(new Runnable() {
				public void run() {
					setExtent(copy);
				}
			});
			return;
		}
		if (extent == null || !(extent.getWidth() >= 0) || !(extent.getHeight() >= 0)
				|| Double.isInfinite(extent.getWidth()) || Double.isInfinite(extent.getHeight())) {
			return;
		}
		Envelope e = new Envelope(extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax());
		if (e.getWidth() == 0 && e.getHeight() == 0 && _extent != null) {
			// A bare point keeps the current scale.
			Point c = e.getLowerLeft();
			e = new Envelope(c, _extent.getWidth(), _extent.getHeight());
		}
		_extent = e;
		requestLayout();
		invalidate();
	}

	/** The shown area as a four-corner polygon; null while no extent is known. */
	public Polygon getExtent() {
		Envelope d = shownExtent();
		if (d == null) {
			return null;
		}
		List<double[]> rings = Collections.singletonList(new double[] { d.getXMin(), d.getYMin(), d.getXMin(), d.getYMax(),
				d.getXMax(), d.getYMax(), d.getXMax(), d.getYMin(), d.getXMin(), d.getYMin() });
		return new Polygon(rings);
	}

	/** The map point under the view point; null while the map has no extent or no size. */
	public Point toMapPoint(float x, float y) {
		Envelope d = shownExtent();
		if (d == null || getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		double res = resolution();
		return new Point(d.getXMin() + x * res, d.getYMax() - y * res);
	}

	public Point toMapPoint(Point screenPoint) {
		return toMapPoint((float) screenPoint.getX(), (float) screenPoint.getY());
	}

	public Callout getCallout() {
		if (_callout == null) {
			_callout = new Callout(this);
		}
		return _callout;
	}

	public LocationService getLocationService() {
		if (_locationService == null) {
			_locationService = new LocationService(this);
		}
		return _locationService;
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		_tapListener = listener;
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		_statusListener = listener;
	}

	/** Nothing animates or streams in the stand-in, so pausing only records the state. */
	public void pause() {
		_paused = true;
	}

	public void unpause() {
		_paused = false;
	}

	/** The shown extent as "xmin,ymin,xmax,ymax"; null while there is none. */
	public String retainState() {
		Envelope d = shownExtent();
		return d == null ? null : d.getXMin() + "," + d.getYMin() + "," + d.getXMax() + "," + d.getYMax();
	}

	/** Takes back an extent from retainState; other text is ignored. */
	public void restoreState(String state) {
		String[] parts = state == null ? new String[0] : state.split(",");
		if (parts.length != 4) {
			return;
		}
		try {
			setExtent(new Envelope(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
					Double.parseDouble(parts[2]), Double.parseDouble(parts[3])));
		} catch (NumberFormatException e) {
			// not a retained state
		}
	}

	/** Map units per pixel of the shown extent (1 while the view has no size). */
	double resolution() {
		int w = getWidth(), h = getHeight();
		if (_extent == null || w <= 0 || h <= 0) {
			return 1;
		}
		double res = Math.max(_extent.getWidth() / w, _extent.getHeight() / h);
		return res > 0 ? res : 1;
	}

	private Envelope shownExtent() {
		if (_extent == null) {
			return null;
		}
		int w = getWidth(), h = getHeight();
		if (w <= 0 || h <= 0) {
			return new Envelope(_extent.getXMin(), _extent.getYMin(), _extent.getXMax(), _extent.getYMax());
		}
		double res = resolution();
		double cx = (_extent.getXMin() + _extent.getXMax()) / 2, cy = (_extent.getYMin() + _extent.getYMax()) / 2;
		return new Envelope(cx - res * w / 2, cy - res * h / 2, cx + res * w / 2, cy + res * h / 2);
	}

	/** View pixels of a map point; null while the map has no extent or no size. */
	float[] toScreen(double x, double y) {
		Envelope d = shownExtent();
		if (d == null || getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		double res = resolution();
		return new float[] { (float) ((x - d.getXMin()) / res), (float) ((d.getYMax() - y) / res) };
	}

	/** Keeps the scale and puts the point in the middle. */
	void centerAt(Point p) {
		if (_extent != null) {
			setExtent(new Envelope(p, _extent.getWidth(), _extent.getHeight()));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		_gestures.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int maxW = w;
			if (_callout != null && child == _callout.view() && _callout.maxWidth() > 0) {
				maxW = Math.min(w, _callout.maxWidth());
			}
			child.measure(MeasureSpec.makeMeasureSpec(maxW, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			int left = 0, top = 0;
			if (_callout != null && child == _callout.view()) {
				Point anchor = _callout.anchor();
				float[] s = anchor == null ? null : toScreen(anchor.getX(), anchor.getY());
				if (s != null) {
					left = Math.max(0, Math.min(w - cw, Math.round(s[0]) - cw / 2));
					top = Math.max(0, Math.min(h - ch, Math.round(s[1]) - ch));
				}
			}
			child.layout(left, top, left + cw, top + ch);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Layer layer : getLayers()) {
			if (layer instanceof GraphicsLayer && layer.isVisible()) {
				((GraphicsLayer) layer).draw(canvas, this, _paint);
			}
		}
	}
}
