/*
 * Gives RESTVersion its service path and key 2 into the current client's application map for URL
 * resolution.
 */
package com.solrerix.rest;

public class RESTVersionMeta implements IMetaServicePath
{
    private static final int _serviceApplication = 2;
    private static final String _servicePath = "Shared/VersionInfo.svc/";

    @Override
    public String getServicePath()
    {
        return _servicePath;
    }

    @Override
    public int GetRESTApplication()
    {
        return _serviceApplication;
    }
}
