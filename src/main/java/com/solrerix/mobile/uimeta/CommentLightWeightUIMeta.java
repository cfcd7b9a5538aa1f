/*
 * Keeps two fixed name lists that are filled once at class load. One is a form list of four names,
 * and the other is a display list of three names plus one null entry. Each getter returns its own
 * static list unchanged.
 */
package com.solrerix.mobile.uimeta;

import com.solrerix.mobile.IMetaDisplayFields;
import com.solrerix.mobile.IMetaFormFields;

import java.util.ArrayList;
import java.util.List;

public class CommentLightWeightUIMeta implements IMetaDisplayFields, IMetaFormFields {

	//to form
	private static final List<String> _FieldToPutOnForm = new ArrayList<String>();
	static {
		_FieldToPutOnForm.add("Comment");
		_FieldToPutOnForm.add("RecordedBy");
		_FieldToPutOnForm.add("RecordedDate");
		_FieldToPutOnForm.add("RecordedTime");
		
	}

	//Display definitions  
	private static final ArrayList<String> _displayfields = new ArrayList<String>();
	static {
		_displayfields.add("Comment"); //comment text
		_displayfields.add(null); //forces next line to start
		_displayfields.add("RecordedBy");
		// RecordedTime is on the form list but not on this display list.
		_displayfields.add("RecordedDate");
		
	}

	@Override
	public ArrayList<String> getDisplayFields() {
		// Returns the shared static list itself, so a caller's changes to it persist for every
		// later call.
		return _displayfields;
	}

	@Override
	public List<String> getFieldsToPutOnForm() {
		return _FieldToPutOnForm;
	}
}
