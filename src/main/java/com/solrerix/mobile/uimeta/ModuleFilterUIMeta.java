/*
 * Provides a display list of FilterName and UserName with a null entry between them, built once at
 * class load.
 */
package com.solrerix.mobile.uimeta;

import com.solrerix.mobile.IMetaDisplayFields;

import java.util.ArrayList;

public class ModuleFilterUIMeta implements IMetaDisplayFields{

	//Display meta
		private final static ArrayList<String> _displayFields = new ArrayList<>();
		
		static {
			_displayFields.add("FilterName"); 
			_displayFields.add(null); 
			_displayFields.add("UserName");
		}
		
		@Override
		public ArrayList<String> getDisplayFields() {
			
			return _displayFields;
		}


}
