/*
 * Metadata provider for Document, reporting the REST application constant and the relative service
 * path "Documents.svc/"; MetaData creates it through its public no-argument constructor when it
 * reads Document's @Meta annotation.
 */
package com.solrerix.rest;

public class DocumentMeta implements IMetaServicePath
{
	/*************************************************************************************
	* Class Fields
	*************************************************************************************/
	
	private static final int _serviceApplication = RESTApplication.RESTAPI;
	/**
	 * Path below the service endpoint; it ends with a slash.
	 */
	private static final String _servicePath = "Documents.svc/";
	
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
