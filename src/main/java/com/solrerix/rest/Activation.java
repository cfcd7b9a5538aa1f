/*
 * Activation request body holding License, LogonName and Name as strings in the BusinessBase
 * property map; ActivationMeta, named by @Meta, gives its endpoint.
 */
package com.solrerix.rest;

@Meta(provider = ActivationMeta.class)
public class Activation extends BusinessBase {
	public String getLicense(){
		return getString("License");
	}
	
	public void setLicense(String value){
		set("License", value);
	}
	
	public String getLogonName(){
		return getString("LogonName");
	}
	
	public void setLogonName(String value){
		set("LogonName", value);
	}
	
	public String getName(){
		return getString("Name");
	}
	
	public void setName(String value){
		set("Name", value);
	}
}
