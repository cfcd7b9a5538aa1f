/*
 * Supplies the metadata for assets on a work order: names "Asset" and "Assets", the "AssetList/"
 * path segment, WorkOrder as parent, no child types and fourteen field names for serialization. It
 * also implements IMetaCustomFields, building two FieldProperty entries at class load for the
 * AssetCommonID1 and AssetCommonID2 properties. Every list is static and filled once, and the
 * getters hand back those lists themselves.
 */
package com.solrerix.rest.work;

import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.rest.IMetaCustomFields;
import com.solrerix.rest.ModuleMetaData;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderAssetMeta extends ModuleMetaData implements IMetaCustomFields
{
	private static final String _hierarchicalServicePath = "AssetList/";
	private static final String _userFriendlyName = "Asset";
	private static final String _userFriendlyNamePlural = "Assets";
	private static final List<String> _fieldsForSerialization = new ArrayList<String>();

	static 
	{
		_fieldsForSerialization.add("AssetCommonID1");
		_fieldsForSerialization.add("AssetCommonID2");
		_fieldsForSerialization.add("AssetDescription1");
		_fieldsForSerialization.add("AssetDescription2");
		_fieldsForSerialization.add("AssetInventoryID");
		_fieldsForSerialization.add("AssetLinkingID");
		_fieldsForSerialization.add("AutoNumber");
		_fieldsForSerialization.add("CategoryCode");
		_fieldsForSerialization.add("CategoryType");
		_fieldsForSerialization.add("CompletionDate");
		_fieldsForSerialization.add("Hourmeter");
		_fieldsForSerialization.add("ObjectType");
		_fieldsForSerialization.add("Odometer");
		_fieldsForSerialization.add("OtherMeter");
	}

	private static final List<Class<? extends EditableBusinessBase>> _childTypes = new ArrayList<Class<? extends EditableBusinessBase>>();
	/**
	 * Filled by the second static block, which runs after this initializer because static
	 * initializers run in source order.
	 */
	private static final ArrayList<FieldProperty> _customFields = new ArrayList<FieldProperty>();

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
	
	/**
	 * The two entries differ only in display name and property name; each is a String field with
	 * the mask "255x", and the property names match keys read by WorkOrderAsset.
	 */
	static
	{
		FieldProperty id1 = new FieldProperty();
		id1.setDisplayName("ID 1");
		id1.setMask("255x");
		id1.setFieldType("String");
		id1.setPropertyName("AssetCommonID1");
		_customFields.add(id1);
		
		FieldProperty id2 = new FieldProperty();
		id2.setDisplayName("ID 2");
		id2.setMask("255x");
		id2.setFieldType("String");
		id2.setPropertyName("AssetCommonID2");
		_customFields.add(id2);

	}
	
	@Override
	public ArrayList<FieldProperty> getCustomFields() {
		return _customFields;
	}

	@Override
	public String getHierarchicalServicePath() 
	{
		return _hierarchicalServicePath;
	}
}
