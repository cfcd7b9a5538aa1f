/*
 * Represents a material record that implements both IChild and IGrandchild, keeping its parent and
 * grandparent IDs in plain int fields rather than among the keyed values reached through get and
 * set. Both IDs are 0 until set; MaterialMeta, linked through the Meta annotation, names
 * WorkOrderTask as the parent type.
 */
package com.solrerix.rest.work;

import com.google.inject.Inject;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.IChild;
import com.solrerix.rest.IGrandchild;
import com.solrerix.rest.Meta;
import com.solrerix.rest.MetaData;
import com.solrerix.rest.RESTCommunicationHelper;
import com.solrerix.rest.SerializationHelper;

@Meta(provider = MaterialMeta.class)
public class Material extends EditableBusinessBase implements IChild, IGrandchild {

	private int grandparentID;

	@Override
	public int getGrandparentID() {
		return grandparentID;
	}

	@Override
	public void setGrandparentID(int id) {
		grandparentID = id;
	}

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
	public Material(RESTCommunicationHelper restCommunicationHelper, SerializationHelper restSerializer, MetaData metaData) {
		super(restCommunicationHelper, restSerializer, metaData);
	}

}
