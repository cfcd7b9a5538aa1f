/*
 * Fixed service metadata for ActionLink: the relative service path Work/WorkOrders.svc/ and the
 * REST application constant RESTAPI.
 */
package com.solrerix.rest;

public class ActionLinkMeta implements IMetaServicePath {

    @Override
    public String getServicePath() {
        return _servicePath;
    }

    @Override
    public int GetRESTApplication() {
        return _serviceApplication;
    }

    private final static String _servicePath = "Work/WorkOrders.svc/";
    private final static int _serviceApplication = RESTApplication.RESTAPI;

}
