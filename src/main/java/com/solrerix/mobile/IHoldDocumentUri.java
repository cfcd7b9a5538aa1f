/*
 * Get and set access to a document URI held as a string.
 */
package com.solrerix.mobile;

public interface IHoldDocumentUri {
	public String getDocumentUri();
	public void setDocumentUri(String documentUri);	
}
