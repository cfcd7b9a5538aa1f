package com.solrerix.rest;

/**
 * Defines an interface for communicating the REST service path off the endpoint for a type.
 */
public interface IMetaServicePath extends IMetaServiceApplication
{	
	/**
	 * The path is relative to the service endpoint and ends in "/" in every implementation here.
	 */
	String getServicePath();
}
