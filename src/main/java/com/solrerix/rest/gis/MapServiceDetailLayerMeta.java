/*
 * Supplies the REST location for MapServiceDetailLayer through two static constants. It uses the
 * same service path as MapServiceMeta, so layers are fetched from the map services endpoint.
 */
package com.solrerix.rest.gis;

import com.solrerix.rest.IMetaServicePath;
import com.solrerix.rest.RESTApplication;

public class MapServiceDetailLayerMeta implements IMetaServicePath{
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
