/*
 * Fixed service metadata for Activation: the path ActivationActivate.svc/ and REST application
 * number 2, given as a literal.
 */
package com.solrerix.rest;

public class ActivationMeta implements IMetaServicePath {

	@Override
	public String getServicePath() {
		return _servicePath;
	}

	@Override
	public int GetRESTApplication() {
		return _serviceApplication;
	}

	private final static String _servicePath = "ActivationActivate.svc/";
	private final static int _serviceApplication = 2;

}
