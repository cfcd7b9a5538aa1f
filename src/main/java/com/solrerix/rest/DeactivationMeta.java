/*
 * Fixed service metadata for Deactivation: the path ActivationDeactivate.svc/ and REST application
 * number 2, the same number ActivationMeta returns.
 */
package com.solrerix.rest;

public class DeactivationMeta implements IMetaServicePath {

	@Override
	public String getServicePath() {
		return _servicePath;
	}

	@Override
	public int GetRESTApplication() {
		return _serviceApplication;
	}

	private final static String _servicePath = "ActivationDeactivate.svc/";
	private final static int _serviceApplication = 2;

}
