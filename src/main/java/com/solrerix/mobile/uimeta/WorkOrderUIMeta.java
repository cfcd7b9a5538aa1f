/*
 * Supplies two fixed lists of work-order property names through the form-field and display-field
 * interfaces: eleven names for the form and four for display. Both lists are static and filled
 * once when the class loads. Each getter returns the same shared list every time, so a caller that
 * edits a returned list changes it for every other caller.
 */
package com.solrerix.mobile.uimeta;

import com.solrerix.mobile.IMetaDisplayFields;
import com.solrerix.mobile.IMetaFormFields;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderUIMeta implements IMetaDisplayFields, IMetaFormFields {

	static private final List<String> _FieldToPutOnForm = new ArrayList<String>();
	static private final ArrayList<String> _displayFields = new ArrayList<String>();
	
	static {
		_FieldToPutOnForm.add("WorkOrderNumber");
		_FieldToPutOnForm.add("CategoryCode");
		_FieldToPutOnForm.add("ProblemCode");
		_FieldToPutOnForm.add("MainTaskCode");
		_FieldToPutOnForm.add("StatusCode");
		_FieldToPutOnForm.add("SupervisorCode");
		_FieldToPutOnForm.add("AssignedCrewCode");
		_FieldToPutOnForm.add("StartDate");
		_FieldToPutOnForm.add("StartTime");
		_FieldToPutOnForm.add("EndDate");
		_FieldToPutOnForm.add("EndTime");
		
		// The display list shares only WorkOrderNumber with the form list; the display side uses
		// the Type names where the form uses the Code names.
		_displayFields.add("WorkOrderNumber");
		_displayFields.add("MainTaskType");
		_displayFields.add("ProblemType");
		_displayFields.add("StatusType");
	}
	
	@Override
	public List<String> getFieldsToPutOnForm() {
		return _FieldToPutOnForm;
	}

	@Override
	public ArrayList<String> getDisplayFields() {
		return _displayFields;
	}

}
