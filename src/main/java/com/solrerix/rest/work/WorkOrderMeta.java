/*
 * Describes the top-level work order for the generic metadata code: display names, the fields sent
 * when serializing, the category-dependent field names, and the six child types beneath it. Static
 * initializers fill the static lists once at class load, and every instance returns those same
 * shared lists. With no parent type and an empty service path, a work order sits at the root of
 * the hierarchy that WorkOrderTaskMeta and WorkOrderLocationMeta point back to.
 */
package com.solrerix.rest.work;

import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.IMetaCategoryDependantFields;
import com.solrerix.rest.ModuleMetaData;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderMeta extends ModuleMetaData implements IMetaCategoryDependantFields {
    /**
     * Empty because a work order is the root; the child metas supply segments such as "TaskList/"
     * and "LocationList/".
     */
    private static final String _hierarchicalServicePath = "";
    private static final String _userFriendlyName = "Work Order";
    private static final String _userFriendlyNamePlural = "Work Orders";

    private static final List<String> _fieldsForSerialization = new ArrayList<String>();
    private static final List<Class<? extends EditableBusinessBase>> _childTypes = new ArrayList<Class<? extends EditableBusinessBase>>();

    /**
     * Entries are field keys, and most come in Code/Type pairs such as StatusCode and StatusType.
     */
    static
    {
        _fieldsForSerialization.add("AssignedCrewCode");
        _fieldsForSerialization.add("AssignedCrewType");
        _fieldsForSerialization.add("AutoNumber");
        _fieldsForSerialization.add("CategoryCode");
        _fieldsForSerialization.add("CategoryType");
        _fieldsForSerialization.add("DocumentAvailable");
        _fieldsForSerialization.add("EndDate");
        _fieldsForSerialization.add("EndTime");
        _fieldsForSerialization.add("MainTaskCode");
        _fieldsForSerialization.add("MainTaskType");
        _fieldsForSerialization.add("ProblemCode");
        _fieldsForSerialization.add("ProblemType");
        _fieldsForSerialization.add("StartDate");
        _fieldsForSerialization.add("StartTime");
        _fieldsForSerialization.add("StatusCode");
        _fieldsForSerialization.add("StatusType");
        _fieldsForSerialization.add("SupervisorCode");
        _fieldsForSerialization.add("SupervisorType");
        _fieldsForSerialization.add("WorkOrderNumber");
    }

    /**
     * Only the names listed here are returned by getCategoryDependantFields; AssignerCode,
     * CauseCode and LeadWorkerCode appear here but not in the serialization list.
     */
    private static final List<String> _categoryDependantFields = new ArrayList<String>();

    static
    {
        _categoryDependantFields.add("AssignedCrewCode");
        _categoryDependantFields.add("AssignerCode");
        _categoryDependantFields.add("CauseCode");
        _categoryDependantFields.add("LeadWorkerCode");
        _categoryDependantFields.add("MainTaskCode");
        _categoryDependantFields.add("ProblemCode");
        _categoryDependantFields.add("SupervisorCode");
    }

    /**
     * Child types are added in the order getChildTypes returns them, starting with WorkOrderTask
     * and ending with CommentLightWeight.
     */
    static
    {
        _childTypes.add(WorkOrderTask.class);
        _childTypes.add(WorkOrderCheckList.class);
        _childTypes.add(WorkOrderAsset.class);
        _childTypes.add(WorkOrderLocation.class);
        _childTypes.add(WorkOrderEvent.class);
        _childTypes.add(CommentLightWeight.class);
    }


    @Override
    public String getUserFriendlyName() {
        return _userFriendlyName;
    }

    @Override
    public String getUserFriendlyNameAsPlural() {
        return _userFriendlyNamePlural;
    }

    public List<String> getFieldsToUseForSerialization() {
        return _fieldsForSerialization;
    }

    @Override
    public List<Class<? extends EditableBusinessBase>> getChildTypes() {
        return _childTypes;
    }

    /**
     * A null parent marks work orders as top-level, unlike the child metas, which return
     * WorkOrder.class.
     */
    @Override
    public Class<? extends EditableBusinessBase> getParentType() {
        return null;
    }

    @Override
    public List<String> getCategoryDependantFields() {
        return _categoryDependantFields;
    }

    @Override
    public String getHierarchicalServicePath() {
        return _hierarchicalServicePath;
    }
}
