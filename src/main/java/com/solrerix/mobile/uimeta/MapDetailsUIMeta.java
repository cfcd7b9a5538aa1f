/*
 * Display list of three entries, holding the names name and value with a null between them.
 */
package com.solrerix.mobile.uimeta;

import com.solrerix.mobile.IMetaDisplayFields;

import java.util.ArrayList;

public class MapDetailsUIMeta implements IMetaDisplayFields {

	//Display meta
	private final static ArrayList<String> _displayFields = new ArrayList<>();
	
	static {
		// These names are lowercase, unlike the capitalised names in the other lists, and are used
		// exactly as written.
		_displayFields.add("name"); 
		_displayFields.add(null); 
		_displayFields.add("value");
	}
	
	@Override
	public ArrayList<String> getDisplayFields() {
		
		return _displayFields;
	}

}
