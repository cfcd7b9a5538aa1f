/*
 * Supplies a one-entry display list holding Name, with no null entries and no form list.
 */
package com.solrerix.mobile.uimeta;

import com.solrerix.mobile.IMetaDisplayFields;

import java.util.ArrayList;

public class RESTClientUIMeta implements IMetaDisplayFields {

	//Display meta
	private final static ArrayList<String> _displayFields = new ArrayList<>();
	
	static {
		_displayFields.add("Name"); 
	}

	@Override
	public ArrayList<String> getDisplayFields() {
		return _displayFields;
	}

}
