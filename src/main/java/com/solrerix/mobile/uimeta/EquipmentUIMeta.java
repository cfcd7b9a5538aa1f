/*
 * Gives a nine-name form list and a four-entry display list, both built once in static blocks. The
 * display list holds ResourceType, then a null entry, then UnitofMeasureType and Units, which
 * matches the fluid and material display lists.
 */
package com.solrerix.mobile.uimeta;

import com.solrerix.mobile.IMetaDisplayFields;
import com.solrerix.mobile.IMetaFormFields;

import java.util.ArrayList;
import java.util.List;

public class EquipmentUIMeta implements IMetaDisplayFields, IMetaFormFields {

	private static final List<String> _FieldToPutOnForm = new ArrayList<String>();
	static {
		_FieldToPutOnForm.add("ResourceCode");
		_FieldToPutOnForm.add("UnitofMeasureCode");
		_FieldToPutOnForm.add("Units");
		// Where the contractor, fluid and material forms list UnitCost, this form uses
		// DefaultUnitCost.
		_FieldToPutOnForm.add("DefaultUnitCost");
		_FieldToPutOnForm.add("TotalCost");
		_FieldToPutOnForm.add("ResourceStartDate");
		_FieldToPutOnForm.add("ResourceStartTime");
		_FieldToPutOnForm.add("ResourceEndDate");
		_FieldToPutOnForm.add("ResourceEndTime");
	}

	//Display definition
	private static final ArrayList<String> _displayfields = new ArrayList<String>();
	static {
		_displayfields.add("ResourceType");
		_displayfields.add(null); //forces next line to start
		_displayfields.add("UnitofMeasureType");
		_displayfields.add("Units");
	}

	@Override
	public ArrayList<String> getDisplayFields() {
		// Returns the shared static list, so changes made by a caller are seen by all later
		// callers.
		return _displayfields;
	}
	
	@Override
	public List<String> getFieldsToPutOnForm() {
		return _FieldToPutOnForm;
	}
}
