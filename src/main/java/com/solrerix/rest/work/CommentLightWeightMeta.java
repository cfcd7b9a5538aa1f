/*
 * Metadata describing comments: singular and plural display names, the fields used for
 * serialization, an empty child type list and WorkOrder as the parent. The same CommentList/
 * segment serves as both the hierarchical and the commanding service path.
 */
package com.solrerix.rest.work;

import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.ModuleMetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides required metadata about CommentLightWeight
 */
public class CommentLightWeightMeta extends ModuleMetaData
{
    private static final String _hierarchicalServicePath = "CommentList/";
    private static final String _commandingServicePath = "CommentList/";
    private static final String _userFriendlyName = "Comment";
    private static final String _userFriendlyNamePlural = "Comments";
    /**
     * Filled once by the static block. getFieldsToUseForSerialization returns this same mutable
     * list, so a change made by any caller is seen by every user of the class.
     */
    private static final List<String> _fieldsForSerialization = new ArrayList<>();
    /**
     * Never added to, so comments report no child types.
     */
    private static final List<Class<? extends EditableBusinessBase>> _childTypes = new ArrayList<>();
    /**
     * Links comment records to a work order as their parent.
     */
    private static final Class<? extends EditableBusinessBase> _parentType = WorkOrder.class;

    static{
        // The list is returned in the order of these adds.
        _fieldsForSerialization.add("AutoNumber");
        _fieldsForSerialization.add("Comment");
        _fieldsForSerialization.add("RecordedBy");
        _fieldsForSerialization.add("RecordedDate");
        _fieldsForSerialization.add("RecordedTime");
    }


    public String getUserFriendlyName()
    { return _userFriendlyName; }

    public String getUserFriendlyNameAsPlural()
    { return _userFriendlyNamePlural; }

    public List<String> getFieldsToUseForSerialization(){
        return _fieldsForSerialization;
    }

    public List<Class<? extends EditableBusinessBase>> getChildTypes(){
        return _childTypes;
    }

    public Class<? extends EditableBusinessBase> getParentType(){
        return _parentType;
    }

    //region Paths
    public String getHierarchicalServicePath()
    {
        return _hierarchicalServicePath;
    }

    public String getCommandingServicePath()
    {
        return _commandingServicePath;
    }
    //endregion
}
