/*
 * Maps in both directions between integer module IDs and editable business object classes.
 */
package com.solrerix.mobile;

import com.solrerix.rest.EditableBusinessBase;

public interface IModuleIDTranslator 
{			
	public <T extends EditableBusinessBase> Class<T> getTypeFrom(int moduleID);
	public <T extends EditableBusinessBase> int getModuleIDFrom(Class<T> type);	
}
