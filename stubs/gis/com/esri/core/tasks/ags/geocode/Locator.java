// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.tasks.ags.geocode;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.JsonRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A geocoding service: address to candidate locations, and point to address. Each call runs on
 * the calling thread.
 *
 * Requests (see JsonRequest for the transport and errors):
 *   GET <locator url>/findAddressCandidates?<field>=<value>&...&outFields=<a,b,...>&outSR=<wkid>&f=json
 *     One parameter per address field the app hands over, under the app's own field names
 *     ("Single Line Input" = the whole address, and, when the map setup names one, the
 *     street-name field = "<building number> <street>"). outFields is left out when the app
 *     passes none (it always does); outSR is left out by the two-argument call or when the
 *     reference has no wkid, and the answer is then in the service's own reference.
 *   GET <locator url>/reverseGeocode?location=<x>,<y>&distance=<in inSR units>&inSR=<wkid>&outSR=<wkid>&f=json
 * Answers read:
 *   findAddressCandidates: {"candidates": [{"address": "100 Main St ...",
 *       "location": {"x": .., "y": ..}, "score": 0-100, ...}, ...]}
 *     "candidates" is required (empty for no match); per candidate location and score
 *     (a number, rounded to an int).
 *   reverseGeocode: {"address": {"Street": "100 MAIN ST", "City": "...", "State": "OH",
 *       "ZIP": "43210", ...}}
 *     "address" is required; all its members are kept, as text. The app reads Street (or the
 *     map setup's street-name field), City, State and ZIP.
 */
public class Locator {
	private final String _url;

	public Locator(String url) {
		_url = url;
	}

	public List<LocatorGeocodeResult> geocode(Map<String, String> addressFields, String[] outFields) throws Exception {
		return geocode(addressFields, outFields, null);
	}

	public List<LocatorGeocodeResult> geocode(Map<String, String> addressFields, String[] outFields, SpatialReference outSR) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>(addressFields);
		if (outFields != null) {
			StringBuilder sb = new StringBuilder();
			for (String field : outFields) {
				if (sb.length() > 0) sb.append(',');
				sb.append(field);
			}
			params.put("outFields", sb.toString());
		}
		params.put("outSR", JsonRequest.wkid(outSR));

		JSONArray candidates = JsonRequest.get(_url, "findAddressCandidates", params).getJSONArray("candidates");
		List<LocatorGeocodeResult> results = new ArrayList<LocatorGeocodeResult>();
		for (int i = 0; i < candidates.length(); i++) {
			JSONObject c = candidates.getJSONObject(i);
			JSONObject location = c.getJSONObject("location");
			results.add(new LocatorGeocodeResult(new Point(location.getDouble("x"), location.getDouble("y")),
					(int) Math.round(c.getDouble("score"))));
		}
		return results;
	}

	public LocatorReverseGeocodeResult reverseGeocode(Point location, double distance, SpatialReference inSR, SpatialReference outSR) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("location", JsonRequest.number(location.getX()) + "," + JsonRequest.number(location.getY()));
		params.put("distance", JsonRequest.number(distance));
		params.put("inSR", JsonRequest.wkid(inSR));
		params.put("outSR", JsonRequest.wkid(outSR));

		JSONObject address = JsonRequest.get(_url, "reverseGeocode", params).getJSONObject("address");
		return new LocatorReverseGeocodeResult(JsonRequest.textMap(address));
	}
}
