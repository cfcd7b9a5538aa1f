/*
 * Meta provider named by SystemSettings' @Meta annotation, returning a fixed service path and REST
 * application constant.
 */
package com.solrerix.rest;

public class SystemSettingsMeta implements IMetaServicePath
{
	private static final String _servicePath = "Shared/SystemSettings.svc/";
	private static final int _serviceApplication = RESTApplication.RESTAPI;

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
