/*
 * Supplies the metadata for work order events: names "Event" and "Events", the "EventList/" path
 * segment, WorkOrder as parent and no child types. Six field names are serialized: AutoNumber plus
 * the event code, comment, date, time and type. All values are static, set once at class load, and
 * returned as the same objects on every call.
 */
package com.solrerix.rest.work;

import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.ModuleMetaData;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderEventMeta extends ModuleMetaData
{
	private static final String _hierarchicalServicePath = "EventList/";
	private static final String _userFriendlyName = "Event";
	private static final String _userFriendlyNamePlural = "Events";
	private static final List<String> _fieldsForSerialization = new ArrayList<String>();

	static 
	{
		_fieldsForSerialization.add("AutoNumber");
		_fieldsForSerialization.add("EventCode");
		_fieldsForSerialization.add("EventComment");
		_fieldsForSerialization.add("EventDate");
		_fieldsForSerialization.add("EventTime");
		_fieldsForSerialization.add("EventType");
	}

	/**
	 * Nothing in this class adds to it, so events report an empty child-type list.
	 */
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
