/*
 * Describes one field of a business type, read from a keyed value store: display name, property
 * name, field type, mask, numeric range, and read-only, required and hide-from-UI flags.
 * FieldPropertyFactory fetches lists of these per entity type; DisplayNameComparator orders them
 * by String.compareTo on display name, and toString shows the display name.
 */
package com.solrerix.rest;

import java.util.Comparator;

@Meta(provider = FieldPropertyMeta.class)
public class FieldProperty extends BusinessBase 
{
	//#region Concrete Properties

	public String getDisplayName() {
		return this.getString("DisplayName");
	}
	public void setDisplayName(String value) {
		this.set("DisplayName", value);
	}
	
	public String getFieldType() {
		return this.getString("FieldType");
	}
	public void setFieldType(String value){
		this.set("FieldType", value);
	}
	
	public String getMask() {
		return this.getString("Mask");
	}
	public void setMask(String value)
	{
		this.set("Mask", value);
	}
	
	public Double getMaxRange()
	{
		return this.getDouble("MaxRange");
	}
	
	public Double getMinRange()
	{
		return this.getDouble("MinRange");
	}
	
	public String getPropertyName()
	{
		return this.getString("PropertyName");
	}
	public void setPropertyName(String value)
	{
		this.set("PropertyName", value);
	}
	
	/**
	 * Reads the key "PropertyShouldNotBeDisplayedOnUserInterface"; the method name drops its
	 * "Property" prefix.
	 */
	public boolean shouldNotBeDisplayedOnUserInterface() {
		return this.getBoolean("PropertyShouldNotBeDisplayedOnUserInterface");
	}
	
	public boolean isReadOnly() {
		return this.getBoolean("ReadOnly");
	}
	
	public boolean isRequired() {
		return this.getBoolean("Required");
	}
	
	public String getTypePropertyForCode()
	{
		return this.getString("TypePropertyForCode");
	}
	
	//#endregion
	
	//#region Common Comparison Objects
	
	public static final Comparator<FieldProperty> DisplayNameComparator = new Comparator<FieldProperty>() {

		public int compare(FieldProperty fp1, FieldProperty fp2)
		{
			// Case-sensitive lexicographic order, so "Zone" sorts before "area"; both display
			// names must be non-null.
			return fp1.getDisplayName().compareTo(fp2.getDisplayName());
		}
		
	};
	
	//#endregion
	
	//#region Common Overrides
	
	public String toString() {
		return getDisplayName();
	}
	
	//#endregion
}
