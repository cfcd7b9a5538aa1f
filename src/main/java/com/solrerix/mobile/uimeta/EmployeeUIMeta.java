/*
 * Supplies an eight-name form list and a display list of two names split by a null entry. Both are
 * filled at class load and returned as the same shared objects on every call.
 */
package com.solrerix.mobile.uimeta;

import com.solrerix.mobile.IMetaDisplayFields;
import com.solrerix.mobile.IMetaFormFields;

import java.util.ArrayList;
import java.util.List;

public class EmployeeUIMeta implements IMetaDisplayFields,	IMetaFormFields {
	
	private static final List<String> _FieldToPutOnForm = new ArrayList<String>();
	static {
		_FieldToPutOnForm.add("ResourceCode");
		// Unlike the contractor, equipment, fluid and material lists, this form carries
		// TimeCostCode and has no cost entries.
		_FieldToPutOnForm.add("TimeCostCode");
		_FieldToPutOnForm.add("UnitofMeasureCode");
		_FieldToPutOnForm.add("Units");
		_FieldToPutOnForm.add("ResourceStartDate");
		_FieldToPutOnForm.add("ResourceStartTime");
		_FieldToPutOnForm.add("ResourceEndDate");
		_FieldToPutOnForm.add("ResourceEndTime");
	}

	//Display definition
	private static final ArrayList<String> _displayfields = new ArrayList<String>();
	static {
		_displayfields.add("ResourceType"); //employee/resource code
		_displayfields.add(null); //forces next line to start
		_displayfields.add("UnitsGrandTotal"); //total units
	}

	@Override
	public ArrayList<String> getDisplayFields() {
		// Edits a caller makes to this returned list persist, because it is the static instance.
		return _displayfields;
	}
	
	@Override
	public List<String> getFieldsToPutOnForm() {
		return _FieldToPutOnForm;
	}

}
