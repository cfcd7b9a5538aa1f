/*
 * Represents an asset attached to a work order, with values read and written by key through the
 * inherited getString, getInt and set methods. The parent ID needed by IChild is a plain int
 * field, 0 until setParentID is called, and is not one of the keyed values. ObjectType has only a
 * getter here; the two common IDs, category code and type, and the linking and inventory IDs can
 * be both read and set.
 */
package com.solrerix.rest.work;

import com.google.inject.Inject;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.IChild;
import com.solrerix.rest.Meta;
import com.solrerix.rest.MetaData;
import com.solrerix.rest.RESTCommunicationHelper;
import com.solrerix.rest.SerializationHelper;

@Meta(provider = WorkOrderAssetMeta.class)
public class WorkOrderAsset extends EditableBusinessBase implements IChild {

	private int parentID;

	@Override
	public int getParentID() {
		return parentID;
	}

	@Override
	public void setParentID(int id) {
		parentID = id;
	}

	public String getCategoryCode()
	{
		return getString("CategoryCode");
	}

	public void setCategoryCode(String value)
	{
		set("CategoryCode", value);
	}

	public String getCategoryType()
	{
		return getString("CategoryType");
	}

	public void setCategoryType(String value)
	{
		set("CategoryType", value);
	}
	
	/**
	 * These two keys match the property names of the two custom fields declared in
	 * WorkOrderAssetMeta.
	 */
	public String getAssetCommonID1()
	{
		return getString("AssetCommonID1");
	}

	public void setAssetCommonID1(String value)
	{
		set("AssetCommonID1", value);
	}
	
	public String getAssetCommonID2()
	{
		return getString("AssetCommonID2");
	}
	
	public void setAssetCommonID2(String value)
	{
		set("AssetCommonID2", value);
	}
	
	public Integer getAssetLinkingID()
	{
		return getInt("AssetLinkingID");
	}
		
	public void setAssetLinkingID(Integer value)
	{
		set("AssetLinkingID", value);
	}
	
	public Integer getAssetInventoryID()
	{
		return getInt("AssetInventoryID");
	}

	public void setAssetInventoryID(Integer value)
	{
		set("AssetInventoryID", value);
	}
	
	public String getObjectType()
	{
		return getString("ObjectType");
	}

	@Inject
	public WorkOrderAsset(RESTCommunicationHelper restCommunicationHelper, SerializationHelper restSerializer, MetaData metaData) {
		super(restCommunicationHelper, restSerializer, metaData);
	}

}
