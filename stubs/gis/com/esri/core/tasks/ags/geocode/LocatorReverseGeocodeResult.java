// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.core.tasks.ags.geocode;

import java.util.Collections;
import java.util.Map;

/** The address found at a point, as field name to text. */
public class LocatorReverseGeocodeResult {
	private final Map<String, String> _addressFields;

	LocatorReverseGeocodeResult(Map<String, String> addressFields) {
		_addressFields = Collections.unmodifiableMap(addressFields);
	}

	public Map<String, String> getAddressFields() {
		return _addressFields;
	}
}
