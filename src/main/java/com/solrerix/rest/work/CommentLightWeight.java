/*
 * Comment entry that is an editable child record whose metadata names WorkOrder as its parent. It
 * is built by injection, and the communication, serialization and metadata helpers are passed
 * straight to EditableBusinessBase.
 */
package com.solrerix.rest.work;

import com.google.inject.Inject;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.IChild;
import com.solrerix.rest.Meta;
import com.solrerix.rest.MetaData;
import com.solrerix.rest.RESTCommunicationHelper;
import com.solrerix.rest.SerializationHelper;

@Meta(provider = CommentLightWeightMeta.class)
public class CommentLightWeight extends EditableBusinessBase implements IChild{
    
    @Inject
    public CommentLightWeight(RESTCommunicationHelper restCommunicationHelper, SerializationHelper restSerializer, MetaData metaData){
        super(restCommunicationHelper, restSerializer, metaData);
    }

    //region IChild
    public int ParentAutoNumber;

    @Override
    public int getParentID() {  
        return  ParentAutoNumber; 
    }

    @Override
    public void setParentID(int parentID) {   
        ParentAutoNumber = parentID;
    }
    //endregion
}
