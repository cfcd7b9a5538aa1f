package com.solrerix.rest;

/**
 * Defines an interface for communicating the full service path for a type.
 */
public interface IMetaFullServicePath extends IMetaServiceApplication
{
	/**
	 * Gets the path off of the root service endpoint.
	 */
	String getFullServicePath() throws FullServicePathAcquisitionException;
}
