package com.solrerix.mobile.gis.business;

/**
 * Pairs one field name with its value; neither argument is checked for null.
 */
public class IdentifyResultDetail
{
	public String Key; //this is the Field Name
	public String Value;//This is the Field Value	
	public IdentifyResultDetail(String key, String value)
	{
		this.Key = key;
		this.Value = value;
	}	
}
