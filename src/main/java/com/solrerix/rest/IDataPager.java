package com.solrerix.rest;

/**
 * Defines an interface for services pulling paged data via the REST infrastructure.
 */
public interface IDataPager
{
	/**
	 * Gets the service-designated page size.
	 */
	int getPageSize();
	
	/**
	 * Gets the page number the service is currently loading.
	 */
	int getPageNumber();
}
