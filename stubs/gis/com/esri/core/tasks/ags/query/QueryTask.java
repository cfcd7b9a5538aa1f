// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.tasks.ags.query;

import com.esri.core.io.JsonRequest;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Queries one layer of a map service with a where clause; execute runs on the calling thread.
 *
 * Request (see JsonRequest for the transport and errors):
 *   GET <layer url, i.e. service url/layer index>/query?where=<where clause>&outFields=*
 *       &returnGeometry=<true|false>&f=json
 *   The app's where clause is "<id field> = <number>".
 * Answer read:
 *   {"displayFieldName": "FACILITYID",
 *    "fieldAliases": {"FACILITYID": "Facility ID", "OBJECTID": "Object ID", ...},
 *    "features": [{"attributes": {"FACILITYID": "H-12", ...},
 *                  "geometry": {"x": .., "y": ..}
 *                            | {"paths": [[[x, y], ...], ...]}
 *                            | {"rings": [[[x, y], ...], ...]}
 *                            | {"xmin": .., "ymin": .., "xmax": .., "ymax": ..}}, ...]}
 *   "features" is required; the others may be missing. Geometry is taken to be in the map's
 *   spatial reference (nothing is projected). Attribute values are kept as text, as in
 *   IdentifyTask. The fieldAliases order is kept.
 */
public class QueryTask {
	private final String _url;

	public QueryTask(String url) {
		_url = url;
	}

	public FeatureSet execute(Query query) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("where", query.getWhere());
		params.put("outFields", "*");
		params.put("returnGeometry", Boolean.toString(query.getReturnGeometry()));

		JSONObject json = JsonRequest.get(_url, "query", params);
		JSONArray features = json.getJSONArray("features");
		Graphic[] graphics = new Graphic[features.length()];
		for (int i = 0; i < features.length(); i++) {
			JSONObject f = features.getJSONObject(i);
			Map<String, Object> attributes = new LinkedHashMap<String, Object>(JsonRequest.textMap(f.optJSONObject("attributes")));
			graphics[i] = new Graphic(JsonRequest.geometry(f.optJSONObject("geometry")), null, attributes, null);
		}
		Map<String, Object> aliases = new LinkedHashMap<String, Object>(JsonRequest.textMap(json.optJSONObject("fieldAliases")));
		return new FeatureSet(graphics, aliases, json.isNull("displayFieldName") ? null : json.optString("displayFieldName"));
	}
}
