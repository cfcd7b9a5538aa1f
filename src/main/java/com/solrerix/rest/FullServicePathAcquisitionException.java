/*
 * Checked exception wrapping a RESTCommunicationException as its cause, declared by
 * getFullServicePath.
 */
package com.solrerix.rest;

public class FullServicePathAcquisitionException extends Exception
{
	private static final long serialVersionUID = 3558821363012559171L;

	public FullServicePathAcquisitionException(RESTCommunicationException ex)
	{
		super(ex);
	}
}
