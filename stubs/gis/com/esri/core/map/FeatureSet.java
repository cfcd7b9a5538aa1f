// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.map;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The features a query returned, with the layer's field aliases and display field. */
public class FeatureSet {
	private final Graphic[] _graphics;
	private final Map<String, Object> _fieldAliases;
	private final String _displayFieldName;

	public FeatureSet(Graphic[] graphics, Map<String, Object> fieldAliases, String displayFieldName) {
		_graphics = graphics.clone();
		_fieldAliases = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(fieldAliases));
		_displayFieldName = displayFieldName;
	}

	public Graphic[] getGraphics() {
		return _graphics.clone();
	}

	/** Field name to alias, in the order the server listed them. */
	public Map<String, Object> getFieldAliases() {
		return _fieldAliases;
	}

	public String getDisplayFieldName() {
		return _displayFieldName;
	}
}
