/*
 * Meta provider named by StreetName's @Meta annotation, returning a fixed service path and REST
 * application constant.
 */
package com.solrerix.rest;

public class StreetNameMeta implements IMetaServicePath {

	private static final String _servicePath = "Work/LookupList/Shared.svc/";
	private static final int _serviceApplication = RESTApplication.RESTAPI;

	@Override
	public String getServicePath() {
		return _servicePath;
	}

	@Override
	public int GetRESTApplication() {

		return _serviceApplication;
	}

}
