// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.io.JsonRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the features of a map service near a point; execute runs on the calling thread.
 *
 * Request (see JsonRequest for the transport and errors):
 *   GET <service url>/identify?geometry=<x>,<y>&sr=<wkid>&tolerance=<pixels>
 *       &mapExtent=<xmin>,<ymin>,<xmax>,<ymax>&imageDisplay=<width>,<height>,<dpi>
 *       &layerMode=<int, as the app sets it: 1>&returnGeometry=false&f=json
 *   x, y, the extent and the answer are in the map's spatial reference (sr; left out when the
 *   map has no wkid). A feature is "near" when within tolerance pixels, that is within
 *   tolerance * (extent width / image width) map units.
 * Answer read:
 *   {"results": [{"layerId": 0, "layerName": "Hydrants", "value": "H-12",
 *                 "attributes": {"FACILITYID": "H-12", "OBJECTID": "7", ...}}, ...]}
 *   "results" is required (an empty array for no hits); layerId, layerName, value and
 *   attributes are read. Attribute values and value are kept as text: strings as they are,
 *   numbers as their decimal text, null as null.
 */
public class IdentifyTask {
	private final String _url;

	public IdentifyTask(String url) {
		_url = url;
	}

	public IdentifyResult[] execute(IdentifyParameters params) throws Exception {
		if (!(params.getGeometry() instanceof Point)) {
			throw new IllegalArgumentException("Identify needs a point");
		}
		Point p = (Point) params.getGeometry();
		Envelope e = params.getMapExtent();
		Map<String, String> query = new LinkedHashMap<String, String>();
		query.put("geometry", JsonRequest.number(p.getX()) + "," + JsonRequest.number(p.getY()));
		query.put("sr", JsonRequest.wkid(params.getSpatialReference()));
		query.put("tolerance", Integer.toString(params.getTolerance()));
		if (e != null) {
			query.put("mapExtent", JsonRequest.number(e.getXMin()) + "," + JsonRequest.number(e.getYMin()) + ","
					+ JsonRequest.number(e.getXMax()) + "," + JsonRequest.number(e.getYMax()));
		}
		query.put("imageDisplay", params.getMapWidth() + "," + params.getMapHeight() + "," + params.getDPI());
		query.put("layerMode", Integer.toString(params.getLayerMode()));
		query.put("returnGeometry", "false");

		JSONArray results = JsonRequest.get(_url, "identify", query).getJSONArray("results");
		IdentifyResult[] out = new IdentifyResult[results.length()];
		for (int i = 0; i < results.length(); i++) {
			JSONObject r = results.getJSONObject(i);
			Map<String, Object> attributes = new LinkedHashMap<String, Object>(JsonRequest.textMap(r.optJSONObject("attributes")));
			out[i] = new IdentifyResult(r.optInt("layerId"), JsonRequest.text(r.opt("layerName")),
					JsonRequest.text(r.opt("value")), attributes);
		}
		return out;
	}
}
