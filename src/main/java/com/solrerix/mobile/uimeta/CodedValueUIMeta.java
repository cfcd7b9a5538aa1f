package com.solrerix.mobile.uimeta;

import com.solrerix.mobile.IMetaDisplayFields;

import java.util.ArrayList;

public class CodedValueUIMeta implements IMetaDisplayFields {
	
	private static final ArrayList<String> _displayfields = new ArrayList<String>();
	static {
		_displayfields.add("TypeValue"); //get type name 
		_displayfields.add(null); //forces next line to start
		_displayfields.add("CodeValue"); //Get value name
		// The trailing null is a real entry, so the list holds four items, not three.
		_displayfields.add(null);
	}

	@Override
	public ArrayList<String> getDisplayFields() {
		return _displayfields;
	}

}
