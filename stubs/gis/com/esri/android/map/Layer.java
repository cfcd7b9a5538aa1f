// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.android.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A layer of a MapView. A layer with a URL is loaded by the map on a thread of its own
 * (initLayer), after which the map is told on the main thread. Ids are small and unique in the
 * process.
 */
public abstract class Layer {
	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	private final long _id = NEXT_ID.getAndIncrement();
	private final String _url;
	private volatile boolean _visible = true;
	private volatile float _opacity = 1;
	private volatile Envelope _fullExtent;
	private volatile SpatialReference _spatialReference;
	volatile MapView _map;

	protected Layer(String url) {
		_url = url;
	}

	public long getID() {
		return _id;
	}

	/** The URL the layer was made with, unchanged; null for a layer that loads nothing. */
	public String getUrl() {
		return _url;
	}

	public boolean isVisible() {
		return _visible;
	}

	public void setVisible(boolean visible) {
		_visible = visible;
		if (_map != null) {
			_map.postInvalidate();
		}
	}

	/** Kept for the layer; the stand-in draws no service images, so it changes nothing shown. */
	public void setOpacity(float opacity) {
		_opacity = opacity;
	}

	/** The extent the service describes, in its spatial reference; null until loaded. */
	public Envelope getFullExtent() {
		return _fullExtent;
	}

	SpatialReference getSpatialReference() {
		return _spatialReference;
	}

	/** Loads what the layer needs; runs off the main thread, and a throw means it failed. */
	protected void initLayer() throws Exception {
	}

	protected final void setFullExtent(Envelope extent) {
		_fullExtent = extent;
	}

	protected final void setSpatialReference(SpatialReference sr) {
		_spatialReference = sr;
	}
}
