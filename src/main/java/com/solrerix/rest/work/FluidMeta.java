/*
 * Supplies the metadata for fluid records, which sit under a WorkOrderTask parent and are reached
 * at the "FluidList/" path segment. All values live in static fields filled once at class load, so
 * every instance returns the same objects: the name strings, a twelve-entry serialization list, an
 * empty child-type list and a single category-dependant field, ResourceCode. The singular and
 * plural names are both "Fluid". Each getter returns the stored list itself, not a copy.
 */
package com.solrerix.rest.work;

import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.IMetaCategoryDependantFields;
import com.solrerix.rest.ModuleMetaData;

import java.util.ArrayList;
import java.util.List;

public class FluidMeta extends ModuleMetaData implements IMetaCategoryDependantFields
{
	private static final String _hierarchicalServicePath = "FluidList/";
	private static final String _userFriendlyName = "Fluid";
	private static final String _userFriendlyNamePlural = "Fluid";
	/**
	 * Holds field names only; the static block below fills it once at class load, in the order of
	 * its add calls.
	 */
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
	}

	/**
	 * Nothing in this class adds to it, so fluids report no child types.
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
	 * Runs after the list's initializer above, because static initializers run in source order, so
	 * the list already exists when add is called.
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
