// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.tasks.ags.identify;

import java.util.Collections;
import java.util.Map;

/** One feature an identify found. Attribute values are text (see IdentifyTask). */
public class IdentifyResult {
	private final int _layerId;
	private final String _layerName;
	private final Object _value;
	private final Map<String, Object> _attributes;

	IdentifyResult(int layerId, String layerName, Object value, Map<String, Object> attributes) {
		_layerId = layerId;
		_layerName = layerName;
		_value = value;
		_attributes = Collections.unmodifiableMap(attributes);
	}

	public int getLayerId() {
		return _layerId;
	}

	public String getLayerName() {
		return _layerName;
	}

	public Object getValue() {
		return _value;
	}

	public Map<String, Object> getAttributes() {
		return _attributes;
	}
}
