/*
 * Base for module metadata that fixes the REST application and the "Work/WorkOrders.svc/" service
 * path and derives a commanding path from the subclass's name and parent type. Plural and singular
 * names, child types, parent type and the hierarchical path are left to subclasses. The commanding
 * path is computed on first request and then cached in a field.
 */
package com.solrerix.rest;

import java.util.List;

public abstract class ModuleMetaData implements IMetaCommandingServicePath, IMetaParentType, IMetaServicePath, IMetaHierarchicalServicePath
{
	/*************************************************************************************
	* Class Fields
	*************************************************************************************/
	
	private static final int _serviceApplication = RESTApplication.RESTAPI;
	private static final String _servicePath = "Work/WorkOrders.svc/";
		
	/*************************************************************************************
	* Overridden Methods
	*************************************************************************************/
	
	@Override
	public String getServicePath() {
		return _servicePath;
	}
	
	/*************************************************************************************
	* Interface Implementations
	*************************************************************************************/
	
	@Override
	public String getCommandingServicePath() 
	{
		// Computed once, so later changes in getParentType are not reflected; types without a
		// parent type get an empty path, and others use the class name with every "Meta" removed
		// plus "List/", so WorkOrderTaskMeta yields "WorkOrderTaskList/".
		if (_commandingServicePath == null)
		{
			if (getParentType() == null)
			{
				_commandingServicePath = "";
			}
			else {
				_commandingServicePath = getClass().getSimpleName().replace("Meta", "") + "List/";
			}
		}
		return _commandingServicePath;
	}
	
	/*************************************************************************************
	* Implementors
	*************************************************************************************/
	
	public abstract String getUserFriendlyNameAsPlural();
	public abstract List<Class<? extends EditableBusinessBase>> getChildTypes();
	public abstract String getUserFriendlyName();
	
	/*************************************************************************************
	* Implementations
	*************************************************************************************/
	
	@Override
	public int GetRESTApplication() {
		return _serviceApplication;
	}
	
	private String _commandingServicePath;
}
