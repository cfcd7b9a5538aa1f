/*
 * Represents an event logged against a work order. Its only state besides the inherited keyed
 * values is the IChild parent ID, a plain int field that is 0 until setParentID is called; the
 * constructor just hands the injected helpers to EditableBusinessBase.
 */
package com.solrerix.rest.work;

import com.google.inject.Inject;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.IChild;
import com.solrerix.rest.Meta;
import com.solrerix.rest.MetaData;
import com.solrerix.rest.RESTCommunicationHelper;
import com.solrerix.rest.SerializationHelper;

@Meta(provider = WorkOrderEventMeta.class)
public class WorkOrderEvent extends EditableBusinessBase implements IChild {

	private int parentID;

	@Override
	public int getParentID() {
		return parentID;
	}

	@Override
	public void setParentID(int id) {
		parentID = id;
	}

	@Inject
	public WorkOrderEvent(RESTCommunicationHelper restCommunicationHelper, SerializationHelper restSerializer, MetaData metaData) {
		super(restCommunicationHelper, restSerializer, metaData);
	}
}
