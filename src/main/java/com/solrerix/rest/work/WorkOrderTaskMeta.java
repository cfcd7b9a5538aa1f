/*
 * Describes a work order task for the generic metadata code: display names, serialized field keys,
 * category-dependent fields, five child types and WorkOrder as its parent. Static initializers
 * fill the static lists once at class load, and every getter returns those shared instances. The
 * "TaskList/" service path names the segment used for tasks.
 */
package com.solrerix.rest.work;

import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.IMetaCategoryDependantFields;
import com.solrerix.rest.ModuleMetaData;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderTaskMeta extends ModuleMetaData implements IMetaCategoryDependantFields {
    private static final String _hierarchicalServicePath = "TaskList/";
    private static final String _userFriendlyName = "Task";
    private static final String _userFriendlyNamePlural = "Tasks";

    private static final List<String> _fieldsForSerialization = new ArrayList<String>();
    private static final List<Class<? extends EditableBusinessBase>> _childTypes = new ArrayList<Class<? extends EditableBusinessBase>>();

    static
    {
        _fieldsForSerialization.add("AutoNumber");
        _fieldsForSerialization.add("Hours");
        _fieldsForSerialization.add("NumberOfUnits");
        _fieldsForSerialization.add("TaskCode");
        _fieldsForSerialization.add("TaskCrewCode");
        _fieldsForSerialization.add("TaskCrewType");
        _fieldsForSerialization.add("TaskEndDate");
        _fieldsForSerialization.add("TaskEndTime");
        _fieldsForSerialization.add("TaskStartDate");
        _fieldsForSerialization.add("TaskStartTime");
        _fieldsForSerialization.add("TaskType");
        _fieldsForSerialization.add("UnitofMeasureCode");
        _fieldsForSerialization.add("UnitofMeasureType");
    }

    /**
     * Holds three keys; TaskCode and TaskCrewCode are also serialized, while TaskSupervisorCode is
     * not in the serialization list.
     */
    private static final List<String> _categoryDependantFields = new ArrayList<String>();

    static
    {
        _categoryDependantFields.add("TaskCode");
        _categoryDependantFields.add("TaskCrewCode");
        _categoryDependantFields.add("TaskSupervisorCode");
    }

    /**
     * Employee, Equipment, Material, Fluid and Contractor records sit under a task, and
     * getChildTypes returns them in this order.
     */
    static
    {
        _childTypes.add(Employee.class);
        _childTypes.add(Equipment.class);
        _childTypes.add(Material.class);
        _childTypes.add(Fluid.class);
        _childTypes.add(Contractor.class);
    }

    /**
     * Links tasks back to WorkOrder, matching WorkOrderMeta's listing of WorkOrderTask among its
     * child types.
     */
    private static final Class<? extends EditableBusinessBase> _parentType = WorkOrder.class;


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

    @Override
    public Class<? extends EditableBusinessBase> getParentType() {
        return _parentType;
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
