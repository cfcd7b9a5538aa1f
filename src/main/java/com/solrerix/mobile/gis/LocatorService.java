/*
 * Switches GPS tracking on a map on and off through the map's own location service. A call starts
 * tracking with auto-pan and an accuracy circle, and the next call after a fix has arrived stops
 * it. Each fix is projected from longitude and latitude into the map's reference and checked
 * against the full extent of layer 0. Only the first fix zooms the map, to a square around it on
 * the UI thread. _hasLocated drives both the toggle and that one-time zoom, and
 * RemoveLocatorUpdates stops tracking from outside.
 */
package com.solrerix.mobile.gis;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.esri.android.map.Layer;
import com.esri.android.map.LocationService;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.logging.MessageLog;
import com.solrerix.mobile.HelperMethods;

@Singleton
public class LocatorService {
    /**
     * Static, so the latest projected fix is shared, and the Runnable posted to the UI thread
     * reads it later.
     */
    private static Point _currentLocation;
    /**
     * Becomes true at the first fix and false when tracking stops, and decides whether
     * GetCurrentGPSLocation stops or starts tracking.
     */
    private boolean _hasLocated = false;
    
    Context _context;
    final LocationManager _locationManager;
    
    /**
     * Converted from miles into the map's unit and used as both the width and the height of the
     * zoom envelope.
     */
    private static final double SEARCH_RADIUS = 5.0d; // 5 miles
    /**
     * Null until the first start. The stop branch relies on it being set, which holds because
     * _hasLocated only turns true after a start.
     */
    LocationService _locService;

    @Inject
    public LocatorService(Context context) {
        _context = context;
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void GetCurrentGPSLocation(final MapView map) {
        try {
            // Tracking stops only after a fix has come in. A call made before the first fix goes
            // to the else branch and starts the service again with a new listener.
            if (_hasLocated) {
                // The listener is removed from the system location manager as well as from the
                // map's service, then cleared so no more callbacks arrive.
                if (_locService.getLocationListener() != null)
                    _locationManager.removeUpdates(_locService.getLocationListener() );

                _locService.stop();
                _locService.setLocationListener(null);

                _hasLocated = false;
            } else {
                _locService = map.getLocationService();
                _locService.setAutoPan(true);

                _locService.setAccuracyCircleOn(true);

                _hasLocated = false;

                LocationListener locationListener = new LocationListener() {

                    public void onLocationChanged(Location loc) {

                        // Only the first fix zooms the map
                        final boolean isFirstFix = !_hasLocated;
                        // Set before projecting, so a fix that fails to project still counts as
                        // located and later fixes never zoom.
                        _hasLocated = true;

                        // Zoom to the current location
                        double locy = loc.getLatitude();
                        double locx = loc.getLongitude();

                        // Need to get the extent and determine of our locations fall in it.
                        // Basemap contains the full extent.
                        Layer lay = map.getLayer(0);
                        Envelope env = lay.getFullExtent();

                        // Create the point to be used to zoom
                        Point wgspoint = new Point(locx, locy);

                        try {
                            // 4326 is the WGS84 geographic reference that GPS latitude and
                            // longitude use. A projection failure goes to the catch below, which
                            // shows the same out-of-bounds toast.
                            _currentLocation = (Point) GeometryEngine.project(wgspoint, SpatialReference.create(4326), map.getSpatialReference());

                            // Ensure GPS location is within the extent of our map collection (using our basemap here).
                            if ((_currentLocation.getY() < env.getYMax()) && (_currentLocation.getY() > env.getYMin()) && (_currentLocation.getX() < env.getXMax()) && (_currentLocation.getX() > env.getXMin())) {
                                // Now zoom to our location
                                // Dont perform further zooms once a location has been found
                                if (isFirstFix) {
                                    ((Activity) _context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Unit mapUnit = map.getSpatialReference().getUnit();
                                            // 9035: miles
                                            double zoomWidth = Unit.convertUnits(SEARCH_RADIUS, Unit.create(9035), mapUnit);
                                            // For example, on a map measured in meters, 5 miles
                                            // becomes 8046.72, giving an 8046.72 by 8046.72
                                            // envelope centered on the fix.
                                            Envelope zoomExtent = new Envelope(_currentLocation, zoomWidth, zoomWidth);
                                            map.setExtent(zoomExtent);
                                        }
                                    });
                                }
                            } else {
                                // Runs for every fix outside the bounds, not just the first,
                                // because the check is made on each fix.
                                HelperMethods.LongToastShow(_context, "The current position is outside the bounds of the map.");
                                MessageLog.Insert("Locator Service", "The current position is outside the bounds of the map.");
                            }
                            _hasLocated = true;
                        } catch (Exception e) {
                            HelperMethods.LongToastShow(_context, "The current position is outside the bounds of the map.");
                            MessageLog.Insert("Locator Service", e);
                        }
                    }

                    @Override
                    public void onProviderDisabled(String provider) {}

                    @Override
                    public void onProviderEnabled(String provider) {}

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {}

                };

                // Set listener and start GPS
                _locService.setLocationListener(locationListener);
                _locService.start();
            }
        } catch (Exception e) {
            // Any failure while starting or stopping ends here, for example when map has no
            // location service.
            HelperMethods.LongToastShow(_context, "Location Service is currently unavailable.");
            MessageLog.Insert("Locator Service", e);
        }
    }

    public boolean CheckForActiveGPS() {
        // Tells only whether the GPS provider is enabled, not whether tracking is running.
        boolean statusOfGPS = _locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        return statusOfGPS;
    }

    /**
     * Does nothing before the first start because _locService is still null. Afterwards it resets
     * the same way as the stop branch, so the next GetCurrentGPSLocation call starts tracking
     * again.
     */
    public void RemoveLocatorUpdates() {
        if (_locService != null) {
            if (_locService.getLocationListener() != null)
                _locationManager.removeUpdates(_locService.getLocationListener() );

            _locService.stop();
            _locService.setLocationListener(null);
            _hasLocated = false;
        }
    }
}
