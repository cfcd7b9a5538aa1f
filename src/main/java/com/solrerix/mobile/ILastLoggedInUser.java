/*
 * Reads and writes a single stored string value, with no key.
 */
package com.solrerix.mobile;

public interface ILastLoggedInUser {	
	public String getStoredValue();
	public void setStoredValue(String value);	
}
