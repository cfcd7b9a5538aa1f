package com.solrerix.mobile.uimeta;

import com.solrerix.mobile.IMetaDisplayFields;
import com.solrerix.mobile.IMetaFormFields;

import java.util.ArrayList;
import java.util.List;

/**
 * Form and display lists match FluidUIMeta entry for entry.
 */
public class MaterialUIMeta implements IMetaDisplayFields, IMetaFormFields {

	private static final List<String> _FieldToPutOnForm = new ArrayList<String>();
	static {
	
		_FieldToPutOnForm.add("ResourceCode");
		_FieldToPutOnForm.add("AlternateDescription");
		_FieldToPutOnForm.add("UnitofMeasureCode");
		_FieldToPutOnForm.add("Units");
		_FieldToPutOnForm.add("UnitCost");
		_FieldToPutOnForm.add("TotalCost");
		_FieldToPutOnForm.add("ResourceStartDate");
		_FieldToPutOnForm.add("ResourceStartTime");
		_FieldToPutOnForm.add("ResourceEndDate");
		_FieldToPutOnForm.add("ResourceEndTime");
		
	
	}

	//Display meta
	private final static ArrayList<String> _displayFields = new ArrayList<String>();
	
	static {
		// ResourceType on its own line, then unit of measure and Units together.
		_displayFields.add("ResourceType");
		_displayFields.add(null); //forces next line to start
		_displayFields.add("UnitofMeasureType");
		_displayFields.add("Units");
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
