/*
 * Wraps a geocoding locator service in two ways. Forward geocoding turns a single-line address
 * into the highest-scoring candidate. Reverse geocoding turns a point into street, city, state,
 * ZIP and a combined address. Both methods catch every exception and write exactly one log line
 * per call in a finally block, then return null or a partly filled map.
 */
package com.solrerix.mobile.gis;

import android.text.TextUtils;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.tasks.ags.geocode.Locator;
import com.esri.core.tasks.ags.geocode.LocatorGeocodeResult;
import com.esri.core.tasks.ags.geocode.LocatorReverseGeocodeResult;
import com.solrerix.logging.MessageLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GISHelperMethods {
	public static LocatorGeocodeResult addressToLocation(String address, SpatialReference outSR, String geocodingServiceUrl, String streetNameFieldInLocator, String streetNameFieldInLocatorValue) {
		Map<String, String> addressFields = new HashMap<String, String>();
		List<LocatorGeocodeResult> locationResults = new ArrayList<LocatorGeocodeResult>();
		LocatorGeocodeResult result = null;
		// The comparison is >=, so a tie goes to the later candidate. For example, scores 80, 95
		// and 95 return the third one.
		int maxScore = 0;
		String message = "";
		
		Locator locatorTask = new Locator(geocodingServiceUrl);
		
		addressFields.put("Single Line Input", address);
		if (streetNameFieldInLocator != null) {
			addressFields.put(streetNameFieldInLocator, streetNameFieldInLocatorValue);
		}
		
		try {	
			//Do we know the spatial reference?
			if (outSR.getID() == 0) {
				locationResults = locatorTask.geocode(addressFields, null);
			} else if (outSR.getID() > 0) {
				locationResults = locatorTask.geocode(addressFields, null, outSR);
			}

			for (LocatorGeocodeResult loc: locationResults) {
				int score = loc.getScore();				
				if (score >= maxScore) {
					maxScore = loc.getScore();
					result = loc;
				}
			}
			
			
			// The log reports the first candidate's location, which may not be the one returned.
			// An empty list throws here and is logged as FAILURE, but result is already decided by
			// then.
			message += "OK: For Address = " + address + ", Geocode result, location = " + locationResults.get(0).getLocation().getX() + ", " + locationResults.get(0).getLocation().getY();
		} catch (Exception e) {
			message += "FAILURE: For Address = " + address + ", Geocode fails = " + e.getMessage();
		} finally {
			MessageLog.Insert("GEOCODE", message + ", URL = " + geocodingServiceUrl);
		}

		return result;
	}
	
	public static HashMap<String, String> locationToAddress(Point point, SpatialReference spRef, String geocodingServiceUrl, String streetNameFieldInLocator) {
		String message = ""; 
		HashMap<String, String> addressParts = new HashMap<String, String>();

		Locator locatorTask = new Locator(geocodingServiceUrl);

		try {
			// Searches within a distance of 100.0 of the point, with spRef as both the input and
			// the output spatial reference.
			LocatorReverseGeocodeResult results = locatorTask.reverseGeocode(point, 100.0, spRef, spRef);
			String address;
			// The caller's field name is used for the street when one is given, otherwise the
			// "Street" field.
			if (streetNameFieldInLocator != null) {
				address = results.getAddressFields().get(streetNameFieldInLocator);
			} else {
				address = results.getAddressFields().get("Street");
			}
			addressParts.put("Street", address);
			String city = results.getAddressFields().get("City");
			// Only non-empty parts are appended, each after a space. For example, "12 Main St",
			// "Springfield", an empty state and "12345" give "12 Main St Springfield 12345".
			if (!TextUtils.isEmpty(city)) address += " " + city;
			addressParts.put("City", city);
			String state = results.getAddressFields().get("State");
			if (!TextUtils.isEmpty(state)) address += " " + state; 
			addressParts.put("State", state);
			String zip = results.getAddressFields().get("ZIP");
			if (!TextUtils.isEmpty(zip)) address += " " + zip;
			addressParts.put("ZIP", zip);
			// If an exception happens partway through, the map holds only the keys written before
			// it, so callers cannot count on all five keys being there.
			addressParts.put("Address", address);
			
			message += "OK: For Point = " + point.getX() + ", " + point.getY() + ", ReverseGeocode result, address = " + address;
		} catch (Exception e) {
			message += "FAILURE: For Point = " + point.getX() + ", " + point.getY() + ", ReverseGeocode fails = " + e.getMessage();
		} finally {
			MessageLog.Insert("REVERSE GEOCODE", message + ", URL = " + geocodingServiceUrl);
		}
		
		return addressParts;
	}
}
