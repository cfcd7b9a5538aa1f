/*
 * Supplies the metadata for checklist entries: names "Checklist" and "Checklists", the
 * "ChecklistList/" path segment, WorkOrder as parent and no child types. Eight field names are
 * serialized, from AutoNumber to Note. Unlike the asset, fluid and material metadata, it
 * implements no extra interface, so it declares neither custom nor category-dependant fields.
 */
package com.solrerix.rest.work;

import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.ModuleMetaData;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderCheckListMeta extends ModuleMetaData
{
	private static final String _hierarchicalServicePath = "ChecklistList/";
	private static final String _userFriendlyName = "Checklist";
	private static final String _userFriendlyNamePlural = "Checklists";
	/**
	 * Names only; the static block below adds them once at class load, and
	 * getFieldsToUseForSerialization returns this same list.
	 */
	private static final List<String> _fieldsForSerialization = new ArrayList<String>();

	static 
	{
		_fieldsForSerialization.add("AutoNumber");
		_fieldsForSerialization.add("Checklist");
		_fieldsForSerialization.add("Completed");
		_fieldsForSerialization.add("CompletionDate");
		_fieldsForSerialization.add("CompletionTime");
		_fieldsForSerialization.add("ConditionCode");
		_fieldsForSerialization.add("ConditionType");
		_fieldsForSerialization.add("Note");
	}

	private static final List<Class<? extends EditableBusinessBase>> _childTypes = new ArrayList<Class<? extends EditableBusinessBase>>();
	private static final Class<? extends EditableBusinessBase> _parentType = WorkOrder.class;

	@Override
	public String getUserFriendlyName() 
	{
		return _userFriendlyName;
	}
	
	@Override
	public String getUserFriendlyNameAsPlural() 
	{
		return _userFriendlyNamePlural;
	}

	public List<String> getFieldsToUseForSerialization()
	{
		return _fieldsForSerialization;
	}

	@Override
	public List<Class<? extends EditableBusinessBase>> getChildTypes()
	{
		return _childTypes;
	}

	@Override
	public Class<? extends EditableBusinessBase> getParentType()
	{
		return _parentType;
	}

	@Override
	public String getHierarchicalServicePath() 
	{
		return _hierarchicalServicePath;
	}
}
