/*
 * Supplies the metadata for material records: names "Material" and "Materials", the
 * "MaterialList/" path segment, WorkOrderTask as parent and no child types. It has the same shape
 * as the fluid metadata but serializes seventeen fields, adding the unit-of-measure type, three
 * user fields and a user date to the same twelve. All values are static and filled once at class
 * load, and each getter hands back the stored object itself.
 */
package com.solrerix.rest.work;

import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.IMetaCategoryDependantFields;
import com.solrerix.rest.ModuleMetaData;

import java.util.ArrayList;
import java.util.List;

public class MaterialMeta extends ModuleMetaData implements IMetaCategoryDependantFields
{
	private static final String _hierarchicalServicePath = "MaterialList/";
	private static final String _userFriendlyName = "Material";
	private static final String _userFriendlyNamePlural = "Materials";
	private static final List<String> _fieldsForSerialization = new ArrayList<String>();

	static 
	{
		_fieldsForSerialization.add("AlternateDescription");
		_fieldsForSerialization.add("AutoNumber");
		_fieldsForSerialization.add("ResourceCode");
		_fieldsForSerialization.add("ResourceEndDate");
		_fieldsForSerialization.add("ResourceEndTime");
		_fieldsForSerialization.add("ResourceStartDate");
		_fieldsForSerialization.add("ResourceStartTime");
		_fieldsForSerialization.add("ResourceType");
		_fieldsForSerialization.add("TotalCost");
		_fieldsForSerialization.add("UnitCost");
		_fieldsForSerialization.add("Units");
		_fieldsForSerialization.add("UnitofMeasureCode");
		_fieldsForSerialization.add("UnitofMeasureType");
		_fieldsForSerialization.add("User1");
		_fieldsForSerialization.add("User2");
		_fieldsForSerialization.add("User3");
		_fieldsForSerialization.add("User4Date");
	}

	/**
	 * Nothing in this class adds to it, so a material is reported as having no child types.
	 */
	private static final List<Class<? extends EditableBusinessBase>> _childTypes = new ArrayList<Class<? extends EditableBusinessBase>>();
	private static final Class<? extends EditableBusinessBase> _parentType = WorkOrderTask.class;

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
	
	private static final List<String> _categoryDependantFields = new ArrayList<String>();

	/**
	 * ResourceCode is the only field getCategoryDependantFields reports; this block runs after the
	 * list's initializer above because static initializers run in source order.
	 */
	static 
	{
		_categoryDependantFields.add("ResourceCode");
	}

	@Override
	public List<String> getCategoryDependantFields() 
	{
		return _categoryDependantFields;
	}

	@Override
	public String getHierarchicalServicePath() 
	{
		return _hierarchicalServicePath;
	}
}
