/*
 * Represents a checklist entry under a work order whose parent ID lives in the public field
 * ParentAutoNumber. getParentID and setParentID read and write that same field, so assigning it
 * directly has the same effect as calling the setter; it starts at 0.
 */
package com.solrerix.rest.work;

import com.google.inject.Inject;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.IChild;
import com.solrerix.rest.Meta;
import com.solrerix.rest.MetaData;
import com.solrerix.rest.RESTCommunicationHelper;
import com.solrerix.rest.SerializationHelper;

@Meta(provider = WorkOrderCheckListMeta.class)
public class WorkOrderCheckList extends EditableBusinessBase implements IChild {

	public int ParentAutoNumber;
	
	@Override
	public int getParentID() {
		return ParentAutoNumber;
	}

	@Override
	public void setParentID(int id) {
		ParentAutoNumber = id;
	}
	
	@Inject
	public WorkOrderCheckList(RESTCommunicationHelper restCommunicationHelper, SerializationHelper restSerializer, MetaData metaData) {
		super(restCommunicationHelper, restSerializer, metaData);
	}
}
