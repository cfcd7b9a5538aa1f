package com.solrerix.rest;

/**
 * ModuleMetaData implements this by deriving the path from its class name.
 */
public interface IMetaCommandingServicePath
{
	/**
	 * Tells the infrastructure where to go to load a collection version of the business entity.
	 */
	String getCommandingServicePath();
}
