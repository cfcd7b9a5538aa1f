/*
 * Holds one fixed display list of four field names, filled once when the class loads and returned
 * by getDisplayFields.
 */
package com.solrerix.mobile.uimeta;

import com.solrerix.mobile.IMetaDisplayFields;

import java.util.ArrayList;

public class CategoryCodedValueUIMeta implements IMetaDisplayFields{

	/**
	 * The same list object goes to every caller rather than a copy, so any edit made through the
	 * getter lasts for all later callers.
	 */
	private static final ArrayList<String> _displayfields = new ArrayList<String>();
	static{
		_displayfields.add("TypeValue");
		_displayfields.add("AssetInventoryId");
		_displayfields.add("CodeValue");
		_displayfields.add("AssetInventoryDescription");
	}
	
	@Override
	public ArrayList<String> getDisplayFields() {
		return _displayfields;
	}

}
