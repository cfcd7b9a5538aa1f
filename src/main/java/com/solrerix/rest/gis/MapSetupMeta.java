/*
 * Points MapSetup at the RESTAPI application and the "GIS/Maps.svc/" path, which
 * MapSetupServiceMeta also uses. Each getter returns one of the two static constants.
 */
package com.solrerix.rest.gis;

import com.solrerix.rest.IMetaServicePath;
import com.solrerix.rest.RESTApplication;

public class MapSetupMeta implements IMetaServicePath {
    private static final int _serviceApplication = RESTApplication.RESTAPI;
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
