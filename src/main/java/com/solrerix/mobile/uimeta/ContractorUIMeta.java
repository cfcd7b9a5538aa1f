/*
 * Defines the eight field names returned for the form and a three-entry display list, which holds
 * two names with a null entry between them. Both are built once in static blocks and handed out as
 * the same objects on every call.
 */
package com.solrerix.mobile.uimeta;

import com.solrerix.mobile.IMetaDisplayFields;
import com.solrerix.mobile.IMetaFormFields;

import java.util.ArrayList;
import java.util.List;

public class ContractorUIMeta implements IMetaDisplayFields, IMetaFormFields{

	private static final List<String> _FieldToPutOnForm = new ArrayList<String>();
	static {
		_FieldToPutOnForm.add("ResourceCode");
		_FieldToPutOnForm.add("Units");
		_FieldToPutOnForm.add("UnitCost");
		// TotalCost sits beside Units and UnitCost, but nothing in this class computes or checks
		// it.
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
		_displayfields.add("ResourceCode");
	}

	@Override
	public ArrayList<String> getDisplayFields() {
		// This is the shared static list, not a copy.
		return _displayfields;
	}

	@Override
	public List<String> getFieldsToPutOnForm() {
		return _FieldToPutOnForm;
	}

}
