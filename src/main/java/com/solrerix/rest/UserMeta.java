/*
 * Meta provider named by User's @Meta annotation, giving the Users service path and REST
 * application constant.
 */
package com.solrerix.rest;

public class UserMeta implements IMetaServicePath {

	private static final String _servicePath = "Users.svc/";
	private static final int _serviceApplication = RESTApplication.RESTAPI;

	@Override
	public int GetRESTApplication() {
		return _serviceApplication;
	}

	@Override
	public String getServicePath() {
		return _servicePath;
	}
}
