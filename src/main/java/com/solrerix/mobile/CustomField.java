package com.solrerix.mobile;

public class CustomField  
{

	/* Instance Variables
	------------------------------------------------------------------------------------------- */
	public int AutoNumber;
	
	/** 
	 * Remember that a Client is an instance of a REST database, also known as an agency.
	 * This connects to RESTClient's autonumber.
	 */
	public int ClientID;	
	/**
	 * Set from IModuleIDTranslator for the module class that owns the field.
	 */
	public int ModuleID;
	public String PropertyName;
	
	/**
	 * ActivitySelectFields always sets these two as a pair, with at most one of them true.
	 */
	public boolean IsBeingAdded = false;
	public boolean IsBeingDeleted = false;
	public boolean IsOld = false;
}
