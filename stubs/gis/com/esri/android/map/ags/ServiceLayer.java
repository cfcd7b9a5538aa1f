// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.JsonRequest;

import org.json.JSONObject;

import java.util.Collections;

/**
 * What the tiled and dynamic map service layers share: loading the service description.
 *
 * Request (see JsonRequest for the transport and errors), on the layer's own thread:
 *   GET <service url>?f=json
 * Answer read:
 *   {"spatialReference": {"wkid": 102100},
 *    "fullExtent": {"xmin": .., "ymin": .., "xmax": .., "ymax": ..,
 *                   "spatialReference": {"wkid": 102100}}}
 *   fullExtent is required (the layer fails without it); the wkid is taken from the top-level
 *   spatialReference, else from fullExtent's, else 0 (none known). The first service layer
 *   added to a map gives the map its spatial reference and starting extent.
 */
abstract class ServiceLayer extends Layer {

	ServiceLayer(String url) {
		super(url);
	}

	@Override
	protected void initLayer() throws Exception {
		JSONObject json = JsonRequest.get(getUrl(), null, Collections.<String, String> emptyMap());
		JSONObject extent = json.getJSONObject("fullExtent");
		JSONObject sr = json.optJSONObject("spatialReference");
		if (sr == null) {
			sr = extent.optJSONObject("spatialReference");
		}
		setSpatialReference(SpatialReference.create(sr == null ? 0 : sr.optInt("wkid", 0)));
		setFullExtent(JsonRequest.envelope(extent));
	}
}
