/*
 * Returns sixteen positional display names, Value1 through Value16, in ascending order. The list
 * has no null entries and there is no form list.
 */
package com.solrerix.mobile.uimeta;

import com.solrerix.mobile.IMetaDisplayFields;

import java.util.ArrayList;

public class GenericAssetLookupUIMeta implements IMetaDisplayFields {

	//Display meta
		private final static ArrayList<String> _displayFields = new ArrayList<>();
		
		static {
			// The names are added in numeric order, so index 0 holds Value1 and index 15 holds
			// Value16.
			_displayFields.add("Value1"); 
			_displayFields.add("Value2"); 
			_displayFields.add("Value3");
			_displayFields.add("Value4");
			_displayFields.add("Value5"); 
			_displayFields.add("Value6"); 
			_displayFields.add("Value7");
			_displayFields.add("Value8");
			_displayFields.add("Value9");
			_displayFields.add("Value10"); 
			_displayFields.add("Value11"); 
			_displayFields.add("Value12");
			_displayFields.add("Value13");
			_displayFields.add("Value14");
			_displayFields.add("Value15"); 
			_displayFields.add("Value16"); 
		}
	@Override
	public ArrayList<String> getDisplayFields() {
		
		// This is the single shared list, so changes made by a caller carry over to later calls.
		return _displayFields;
	}

}
