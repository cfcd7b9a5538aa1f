/*
 * Returns the RESTClient instance that callers treat as current.
 */
package com.solrerix.rest;

public interface ICurrentRESTClientProvider
{
	RESTClient GetCurrentRESTClient();
}
