package com.solrerix.rest;

import org.apache.http.StatusLine;

public class SaveResult
{
	public int StatusCode;
	public boolean Success;
	public String Description;

	/**
	 * This uses the same 2xx rule as RESTResponse; only the status line is read, never the body.
	 */
	public SaveResult(StatusLine statusLine)
	{
		// status codes of 2xx mean success
		StatusCode = statusLine.getStatusCode();
		Success = StatusCode >= 200 && StatusCode < 300;

		// use the reason phrase as the description
		Description = statusLine.getReasonPhrase();
	}
}
