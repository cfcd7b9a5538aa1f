/*
 * Carries the data for a back press on a module list: the event source, plus the module type. The
 * constructor leaves the module type null, so the caller must set it.
 */
package com.solrerix.mobile;

import com.solrerix.rest.BusinessBase;

import java.util.EventObject;

public class BackPressedOnModuleListEventArgs extends EventObject
{
	/* Instance Variables
	------------------------------------------------------------------------------------------- */
	public Class<? extends BusinessBase> ModuleType;
	
	
	/* Constructor(s)/Destructor
	------------------------------------------------------------------------------------------- */
	public BackPressedOnModuleListEventArgs(Object source) 
	{
		super(source);
	}
}
