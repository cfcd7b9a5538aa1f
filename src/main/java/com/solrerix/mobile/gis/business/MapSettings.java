/*
 * Reads and writes map-related user settings through an injected preference repository, one stored
 * key per setting. Each setter writes the same key its matching getter reads. The stored
 * work-order search text is turned into one of three short codes.
 */
package com.solrerix.mobile.gis.business;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrerix.mobile.IPreferenceRepository;

@Singleton
public class MapSettings {

	public static final short WorkOrderSearchOption_Assets = 0;
	public static final short WorkOrderSearchOption_Locations = 1;
	public static final short WorkOrderSearchOption_Both = 2;

	private IPreferenceRepository _preferences;

	public boolean getShouldUseDefaultMap() {
		return _preferences
				.getStoredBooleanValue("chkBoxUseDefaultMap");
	}

	public String getSelectedMapService() {
		return _preferences
				.getStoredValue("listMapService");
	}

	public String getSelectedWorkOrderSearchValue() {
		return _preferences
				.getStoredValue("listWOSearchOptions");
	}

	/**
	 * Two ways to get at the work order search query. One by String, one by key
	 * Getting by String so we don't accidentally map the wrong key to a value
	 */
	public short getSelectedWorkOrdersSearchOption() {
		String selectedFilter = getSelectedWorkOrderSearchValue();

		// A missing or empty stored value is treated as Assets.
		if (selectedFilter == null || selectedFilter.equals("")) {
			// default
			selectedFilter = "Assets";
		}

		short returnValue = WorkOrderSearchOption_Assets; // default - assets

		// Matching is exact and case-sensitive, so any other text, such as "assets", keeps the
		// Assets code 0; the text Addresses gives the Locations code 1.
		if (selectedFilter.equals("Assets"))
			returnValue = WorkOrderSearchOption_Assets;
		else if (selectedFilter.equals("Addresses"))
			returnValue = WorkOrderSearchOption_Locations;
		else if (selectedFilter.equals("Both"))
			returnValue = WorkOrderSearchOption_Both;

		return returnValue;
	}

	public void setShouldUseDefaultMap(Boolean value) {
		_preferences.setStoredValue(
				"chkBoxUseDefaultMap", value);
	}

	public void setSelectedMapService(String value) {
		_preferences.setStoredValue(
				"listMapService", value);
	}

	public void setSelectedWorkOrdersSearchOption(String value) {
		_preferences.setStoredValue(
				"listWOSearchOptions", value);
	}

	/**
	 * Guice creates instances through this private constructor, and the Singleton annotation makes
	 * it share one per injector.
	 */
	@Inject
	private MapSettings(IPreferenceRepository preferences) {
		this._preferences = preferences;
	}
}
