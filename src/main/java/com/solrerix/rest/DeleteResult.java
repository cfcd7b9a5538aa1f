/*
 * Summarizes an HTTP status line: any 2xx code, such as 204, counts as success, and the reason
 * phrase becomes Description.
 */
package com.solrerix.rest;

import org.apache.http.StatusLine;

public class DeleteResult {
	public boolean Success;
	public int StatusCode;
	public String Description;

	public DeleteResult(StatusLine statusLine) {	
		StatusCode = statusLine.getStatusCode();
		Success = StatusCode >= 200 && StatusCode < 300;
		Description = statusLine.getReasonPhrase();
	}
}
