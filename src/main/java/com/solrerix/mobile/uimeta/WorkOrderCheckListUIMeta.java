/*
 * Holds a six-name form list and a display list of four entries: Checklist, a null entry,
 * CompletionDate and Completed. Both are filled once at class load and returned as the same shared
 * objects.
 */
package com.solrerix.mobile.uimeta;

import com.solrerix.mobile.IMetaDisplayFields;
import com.solrerix.mobile.IMetaFormFields;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderCheckListUIMeta implements IMetaDisplayFields, IMetaFormFields {

	private static final List<String> _FieldToPutOnForm = new ArrayList<String>();
	static {
		_FieldToPutOnForm.add("Checklist");
		_FieldToPutOnForm.add("CompletionDate");
		// CompletionTime appears on the form list but not on the display list.
		_FieldToPutOnForm.add("CompletionTime");
		_FieldToPutOnForm.add("ConditionCode");
		_FieldToPutOnForm.add("Completed");
		_FieldToPutOnForm.add("Note");
	}

	//Display definition 
	private static final ArrayList<String> _displayFields = new ArrayList<String>();
	static {
		_displayFields.add("Checklist");
		_displayFields.add(null); //forces next line to start
		_displayFields.add("CompletionDate");
		_displayFields.add("Completed");
	}

	@Override
	public ArrayList<String> getDisplayFields() {
		// Returns the shared static list, so changes made by a caller persist for later calls.
		return _displayFields;
	}

	@Override
	public List<String> getFieldsToPutOnForm() {
		return _FieldToPutOnForm;
	}

}
