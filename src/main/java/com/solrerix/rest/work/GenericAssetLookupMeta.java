/*
 * Gives GenericAssetLookup its service location: the fixed path "Work/WorkOrders.svc/" under the
 * application RESTApplication.RESTAPI, both returned unchanged by the two getters.
 */
package com.solrerix.rest.work;

import com.solrerix.rest.IMetaServicePath;
import com.solrerix.rest.RESTApplication;

public class GenericAssetLookupMeta implements IMetaServicePath {
	private final static int _serviceApplication = RESTApplication.RESTAPI;
	private final static String _servicePath = "Work/WorkOrders.svc/";

	@Override
	public String getServicePath() {
		return _servicePath;
	}

	@Override
	public int GetRESTApplication() {
		return _serviceApplication;
	}
}
