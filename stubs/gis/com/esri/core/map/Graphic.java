// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A geometry with its symbol, attributes and popup template. */
public class Graphic {
	private final Geometry _geometry;
	private final Symbol _symbol;
	private final Map<String, Object> _attributes;
	private final InfoTemplate _infoTemplate;

	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, InfoTemplate infoTemplate) {
		_geometry = geometry;
		_symbol = symbol;
		_attributes = attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes);
		_infoTemplate = infoTemplate;
	}

	public Geometry getGeometry() {
		return _geometry;
	}

	public Symbol getSymbol() {
		return _symbol;
	}

	public Object getAttributeValue(String name) {
		return _attributes.get(name);
	}

	public Map<String, Object> getAttributes() {
		return Collections.unmodifiableMap(_attributes);
	}

	public InfoTemplate getInfoTemplate() {
		return _infoTemplate;
	}
}
