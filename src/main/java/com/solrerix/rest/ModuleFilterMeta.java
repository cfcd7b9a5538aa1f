/*
 * Metadata provider for ModuleFilter, giving the REST application constant and the relative
 * service path "Work/WorkOrders.svc/"; MetaData creates it from ModuleFilter's @Meta annotation
 * through its public no-argument constructor.
 */
package com.solrerix.rest;

public class ModuleFilterMeta implements IMetaServicePath
{
	/*************************************************************************************
	* Class Fields
	*************************************************************************************/
	
	private static final int _serviceApplication = RESTApplication.RESTAPI;
	/**
	 * Path below the service endpoint, shared with FieldPropertyMeta and ModuleMetaData.
	 */
	private static final String _servicePath = "Work/WorkOrders.svc/";
	
	/*************************************************************************************
	* Overridden Methods
	*************************************************************************************/
	
	@Override
	public String getServicePath() {
		return _servicePath;
	}
	
	/*************************************************************************************
	* Interface Implementations
	*************************************************************************************/
	
	@Override
	public int GetRESTApplication() {
		return _serviceApplication;
	}
}
