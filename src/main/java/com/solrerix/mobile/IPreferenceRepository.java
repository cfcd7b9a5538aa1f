/*
 * Key-value store for string and Boolean settings, with removal of a single key.
 */
package com.solrerix.mobile;

public interface IPreferenceRepository 
{	
	String getStoredValue(String key);
	void setStoredValue(String key, String value);	
	void clearStoredValue(String key);
	
	void setStoredValue(String key, Boolean value);
	Boolean getStoredBooleanValue(String key);
}
