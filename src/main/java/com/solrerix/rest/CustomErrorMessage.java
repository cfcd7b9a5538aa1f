/*
 * Read-only error body that exposes ApplicationErrorCode and Description from the inherited
 * property map.
 */
package com.solrerix.rest;

public class CustomErrorMessage extends BusinessBase implements ISerializable {

	public int getApplicationErrorCode(){
		return getInt("ApplicationErrorCode");
	}
	
	public String getDescription() {
		return getString("Description");
	}
}
