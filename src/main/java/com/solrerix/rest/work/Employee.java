/*
 * Employee resource record that is both a child and a grandchild in the work hierarchy, with
 * WorkOrderTask named as its parent in EmployeeMeta. It keeps its parent and grandparent IDs in
 * private fields with plain accessors. The injected communication, serialization and metadata
 * helpers go straight to EditableBusinessBase.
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

@Meta(provider = EmployeeMeta.class)
public class Employee extends EditableBusinessBase implements IChild, IGrandchild {
    
    @Inject
    public Employee(RESTCommunicationHelper restCommunicationHelper, SerializationHelper restSerializer, MetaData metaData){
        super(restCommunicationHelper, restSerializer, metaData);
    }

    //region IGrandchild
    private int grandparentID;

    @Override
    public int getGrandparentID() {
        return grandparentID;
    }

    @Override
    public void setGrandparentID(int grandParentID) {
        this.grandparentID = grandParentID;
    }
//endregion

    //region IChild
    private int parentID;

    @Override
    public int getParentID() {
        return parentID;
    }

    @Override
    public void setParentID(int parentID) {
        this.parentID = parentID;
    }
    //endregion
}
