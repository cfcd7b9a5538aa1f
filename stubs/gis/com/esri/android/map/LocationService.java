// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.android.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

/**
 * Device GPS for a map. start() registers the listener it was given with the LocationManager
 * (GPS provider, fixes on the main thread), so removeUpdates with that same listener stops it;
 * with auto-pan on, the map is also centred on each fix. It throws SecurityException when the
 * app lacks the location permission. The accuracy circle is a kept setting: nothing is drawn.
 */
public class LocationService {
	private static final long MIN_TIME_MS = 1000;

	private final MapView _map;
	private final LocationManager _locationManager;
	private LocationListener _listener;
	private boolean _autoPan;
	private boolean _accuracyCircleOn;
	private LocationListener _registered;

	private final LocationListener _panner = new LocationListener() {
		@Override
		public void onLocationChanged(Location loc) {
			SpatialReference sr = _map.getSpatialReference();
			if (!_autoPan || !_map.isLoaded() || sr == null) return;
			try {
				_map.centerAt((Point) GeometryEngine.project(new Point(loc.getLongitude(), loc.getLatitude()), SpatialReference.create(4326), sr));
			} catch (IllegalArgumentException e) {
				// The map's reference cannot be projected to: no panning.
			}
		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	LocationService(MapView map) {
		_map = map;
		_locationManager = (LocationManager) map.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void setAutoPan(boolean autoPan) {
		_autoPan = autoPan;
	}

	public void setAccuracyCircleOn(boolean on) {
		_accuracyCircleOn = on;
	}

	public void setLocationListener(LocationListener listener) {
		_listener = listener;
	}

	public LocationListener getLocationListener() {
		return _listener;
	}

	/** Registers the current listener (a listener registered by an earlier start is removed first). */
	public void start() {
		stop();
		_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0f, _panner, Looper.getMainLooper());
		if (_listener != null) {
			_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0f, _listener, Looper.getMainLooper());
			_registered = _listener;
		}
	}

	public void stop() {
		if (_registered != null) {
			_locationManager.removeUpdates(_registered);
			_registered = null;
		}
		if (_listener != null) {
			_locationManager.removeUpdates(_listener);
		}
		_locationManager.removeUpdates(_panner);
	}
}
