/*
 * Represents one task under a work order; its metadata comes from WorkOrderTaskMeta, and its
 * parent link is kept in the public ParentAutoNumber field that the IChild accessors read and
 * write.
 */
package com.solrerix.rest.work;

import com.google.inject.Inject;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.IChild;
import com.solrerix.rest.Meta;
import com.solrerix.rest.MetaData;
import com.solrerix.rest.RESTCommunicationHelper;
import com.solrerix.rest.SerializationHelper;

@Meta(provider = WorkOrderTaskMeta.class)
public class WorkOrderTask extends EditableBusinessBase implements IChild
{
    @Override
    public int getParentID()
    {
        return this.ParentAutoNumber;
    }

    @Override
    public void setParentID(int id)
    {
        this.ParentAutoNumber = id;
    }

    @Inject
    public WorkOrderTask(RESTCommunicationHelper restCommunicationHelper, SerializationHelper restSerializer, MetaData metaData){
        super(restCommunicationHelper, restSerializer, metaData);
    }

    /**
     * The field is public and writable, so assigning it directly has the same effect as calling
     * setParentID.
     */
    public int ParentAutoNumber;
}
