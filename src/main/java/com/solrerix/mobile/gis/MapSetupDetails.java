package com.solrerix.mobile.gis;

import com.solrerix.rest.gis.MapService;
import com.solrerix.rest.gis.MapSetup;
import com.solrerix.rest.gis.MapSetupService;

import java.util.ArrayList;

/**
 * Filled by MapSetupDetailsFactory. mapServices ends up sorted by order, and SolrerixMapView treats
 * its size as the count of map service layers.
 */
public class MapSetupDetails {
    public String defaultMapSetupName;
    public String currentMapSetupName;
    public ArrayList<MapService> mapServices = new ArrayList<MapService>();
	public ArrayList<MapSetupService> mapSetupServices;
	public ArrayList<MapSetup> mapSetups;
	public ArrayList<String> mapSetupNames;
	public String geocodingServiceUrl;
	public int linkToMapServiceForWork;
	public int mapSetupID;
}
