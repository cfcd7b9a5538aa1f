package com.solrerix.rest;

/**
 * Both service-path metadata interfaces extend this to name their application.
 */
public interface IMetaServiceApplication
{
	/**
	 * Gets the webservice application that the type informs.
	 */
	int GetRESTApplication();
}
