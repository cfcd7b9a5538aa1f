/*
 * Describes the location child of a work order for the generic metadata code: display names, the
 * field keys to serialize, the "LocationList/" service path segment, and four custom text fields
 * with labels and masks. All values live in static collections that static initializers fill once
 * at class load, so every instance shares them. The parent type is WorkOrder and the child-type
 * list stays empty, which makes a location a leaf of the hierarchy.
 */
package com.solrerix.rest.work;

import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.rest.IMetaCustomFields;
import com.solrerix.rest.ModuleMetaData;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderLocationMeta extends ModuleMetaData implements IMetaCustomFields {
    private static final String _hierarchicalServicePath = "LocationList/";
    private static final String _userFriendlyName = "Location";
    private static final String _userFriendlyNamePlural = "Location";

    private static final List<String> _fieldsForSerialization = new ArrayList<String>();
    /**
     * No initializer ever fills this list, so getChildTypes reports no child types for a location.
     */
    private static final List<Class<? extends EditableBusinessBase>> _childTypes = new ArrayList<Class<? extends EditableBusinessBase>>();

    static
    {
        _fieldsForSerialization.add("AutoNumber");
        _fieldsForSerialization.add("Building2Number");
        _fieldsForSerialization.add("BuildingNumber");
        _fieldsForSerialization.add("GeneralLocation");
        _fieldsForSerialization.add("LocationApartment");
        _fieldsForSerialization.add("LocationCity");
        _fieldsForSerialization.add("LocationZipCode");
        _fieldsForSerialization.add("Street");
        _fieldsForSerialization.add("Street2");
        _fieldsForSerialization.add("XCoordinate");
        _fieldsForSerialization.add("YCoordinate");
    }

    /**
     * Static initializers run in source order, so this list is filled after the serialization list
     * above; each entry is a FieldProperty with a display name, mask, field type and the property
     * key it binds to.
     */
    private static final ArrayList<FieldProperty> _customFields = new ArrayList<FieldProperty>();

    static
    {
        // PropertyName has to equal the key the business object uses, here "BuildingNumber" as
        // read by WorkOrderLocation.getBuildingNumber.
        FieldProperty buildingNumber = new FieldProperty();
        buildingNumber.setDisplayName("Building Number");
        buildingNumber.setMask("255x");
        buildingNumber.setFieldType("String");
        buildingNumber.setPropertyName("BuildingNumber");
        _customFields.add(buildingNumber);

        FieldProperty building2Number = new FieldProperty();
        building2Number.setDisplayName("Building Number 2");
        building2Number.setMask("255x");
        building2Number.setFieldType("String");
        building2Number.setPropertyName("Building2Number");
        _customFields.add(building2Number);

        FieldProperty street = new FieldProperty();
        street.setDisplayName("Street");
        street.setMask("255x");
        street.setFieldType("String");
        street.setPropertyName("Street");
        _customFields.add(street);

        FieldProperty street2 = new FieldProperty();
        street2.setDisplayName("Street 2");
        street2.setMask("255x");
        street2.setFieldType("String");
        street2.setPropertyName("Street2");
        _customFields.add(street2);
    }
    /**
     * Locations sit under WorkOrder, and getParentType reports that type.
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

    /**
     * Returns the shared static list itself, so a caller that modifies it changes the result for
     * every instance.
     */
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

    /**
     * Returns null for every field name, so this lookup gives no field a custom property.
     */
    public FieldProperty checkForCustomFieldProperty(String fieldName)
    {
        return null;
    }

    @Override
    public ArrayList<FieldProperty> getCustomFields() {
        return _customFields;
    }

    @Override
    public String getHierarchicalServicePath() {
        return _hierarchicalServicePath;
    }
}
