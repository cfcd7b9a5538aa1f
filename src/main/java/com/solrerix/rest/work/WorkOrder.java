/*
 * Represents a work order whose values are kept by key through the inherited getString, getBoolean
 * and set methods. WorkOrderNumber has only a getter here, while CategoryCode, CategoryType and
 * DocumentAvailable can be read and set. The constructor only passes its injected helpers to
 * EditableBusinessBase, and WorkOrderMeta is linked as its metadata through the Meta annotation.
 */
package com.solrerix.rest.work;

import com.google.inject.Inject;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.Meta;
import com.solrerix.rest.MetaData;
import com.solrerix.rest.RESTCommunicationHelper;
import com.solrerix.rest.SerializationHelper;

@Meta(provider = WorkOrderMeta.class)
public class WorkOrder extends EditableBusinessBase {

	public String getWorkOrderNumber()
	{
		return getString("WorkOrderNumber");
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

	public boolean getDocumentAvailable()
	{
		return getBoolean("DocumentAvailable");
	}

	public void setDocumentAvailable(boolean value)
	{
		set("DocumentAvailable", value);
	}

	@Inject
	public WorkOrder(RESTCommunicationHelper restCommunicationHelper, SerializationHelper restSerializer, MetaData metaData) {
		super(restCommunicationHelper, restSerializer, metaData);
	}

}
