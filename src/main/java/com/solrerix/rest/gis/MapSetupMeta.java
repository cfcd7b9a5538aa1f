package com.solrerix.rest.gis;

import com.solrerix.rest.IMetaServicePath;

/**
 * MapSetupServiceMeta shares this path, so both types talk to the maps endpoint.
 */
public class MapSetupMeta implements IMetaServicePath {
    private static final int _serviceApplication = 2;
    private static final String _servicePath = "GIS/Maps.svc/";

    @Override
    public String getServicePath() {
        return _servicePath;
    }

    @Override
    public int GetRESTApplication() {
        return _serviceApplication;
    }
}
