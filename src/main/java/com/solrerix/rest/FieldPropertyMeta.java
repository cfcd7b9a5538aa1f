/*
 * Metadata provider for FieldProperty, giving the REST application constant and the relative
 * service path "Work/WorkOrders.svc/", the same path ModuleFilterMeta and ModuleMetaData report;
 * MetaData instantiates it from FieldProperty's @Meta annotation.
 */
package com.solrerix.rest;

public class FieldPropertyMeta implements IMetaServicePath
{
	/*************************************************************************************
	* Class Fields
	*************************************************************************************/
	
	private static final int _serviceApplication = RESTApplication.RESTAPI;
	/**
	 * Path below the service endpoint; it ends with a slash.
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
