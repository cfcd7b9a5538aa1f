/*
 * Metadata for contractor records: display names, the fields to serialize, no child types,
 * WorkOrderTask as the parent and ContractorList/ as the hierarchical path. It also implements
 * IMetaCategoryDependantFields and lists ResourceCode. When a CodedValueFactory metadata lookup
 * returns this provider, a request for ResourceCode values with a category code therefore gets a
 * CategoryCode segment.
 */
package com.solrerix.rest.work;

import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.IMetaCategoryDependantFields;
import com.solrerix.rest.ModuleMetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides required metadata about Contractor
 */
public class ContractorMeta extends ModuleMetaData implements IMetaCategoryDependantFields
{
        private static final String _hierarchicalServicePath = "ContractorList/";
        private static final String _userFriendlyName = "Contractor";
        private static final String _userFriendlyNamePlural = "Contractors";
        /**
         * Built once in the static block, and the getter returns this same mutable instance to
         * every caller.
         */
        private static final List<String> _fieldsForSerialization = new ArrayList<>();
        /**
         * CodedValueFactory.GetPath checks this list with contains, so only exact, case-sensitive
         * property names match.
         */
        private static final List<String> _categoryDependantFields = new ArrayList<>();
        /**
         * Never filled, so getChildTypes returns an empty list.
         */
        private static final List<Class<? extends EditableBusinessBase>> _childTypes = new ArrayList<>();
        /**
         * Places contractors under a work order task in the hierarchy.
         */
        private static final Class<? extends EditableBusinessBase> _parentType = WorkOrderTask.class;

        static{
            _fieldsForSerialization.add("AutoNumber");
            _fieldsForSerialization.add("ResourceCode");
            _fieldsForSerialization.add("ResourceEndDate");
            _fieldsForSerialization.add("ResourceEndTime");
            _fieldsForSerialization.add("ResourceStartDate");
            _fieldsForSerialization.add("ResourceStartTime");
            _fieldsForSerialization.add("ResourceType");
            _fieldsForSerialization.add("TotalCost");
            _fieldsForSerialization.add("UnitCost");
            _fieldsForSerialization.add("Units");

            // ResourceCode is both serialized and category dependant.
            _categoryDependantFields.add("ResourceCode");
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

        @Override
        public List<String> getCategoryDependantFields() {
            return  _categoryDependantFields;
        }

        public String getHierarchicalServicePath()
        {
            return _hierarchicalServicePath;
        }
}
