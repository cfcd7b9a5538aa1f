/*
 * Tells the REST layer where MapService records live: the RESTAPI application and the
 * "GIS/MapServices.svc/" path. MapServiceDetailLayerMeta shares that same path.
 */
package com.solrerix.rest.gis;

import com.solrerix.rest.IMetaServicePath;
import com.solrerix.rest.RESTApplication;

public class MapServiceMeta implements IMetaServicePath{
    private static final int _serviceApplication = RESTApplication.RESTAPI;
    private static final String _servicePath = "GIS/MapServices.svc/";

    @Override
    public String getServicePath() {
        return _servicePath;
    }

    @Override
    public int GetRESTApplication() {
        return _serviceApplication;
    }
}
