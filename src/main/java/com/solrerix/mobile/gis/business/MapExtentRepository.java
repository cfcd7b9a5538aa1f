package com.solrerix.mobile.gis.business;

import com.esri.core.geometry.Envelope;

import java.util.HashMap;
import java.util.Map;

public class MapExtentRepository {

	/*
	 * This class is responsible for storing, and retrieving current map extents
	 * for all maps we visit. This exists so that when we jump back and forth
	 * between different maps our extents persist.
	 */

	static Map<String, Envelope> _listEnvelopes = new HashMap<String, Envelope>();

	/**
	 * Unknown names give null, and so does a name stored with a null extent.
	 */
	public static Envelope getEnvelope(String mapServiceName) {
		return _listEnvelopes.containsKey(mapServiceName) ? _listEnvelopes
				.get(mapServiceName) : null;
	}

	/**
	 * Replaces any earlier extent under the same name; the static map is shared by every caller.
	 */
	public static void putEnvelope(String mapServiceName, Envelope envelope) {
		_listEnvelopes.put(mapServiceName, envelope);
	}
}
