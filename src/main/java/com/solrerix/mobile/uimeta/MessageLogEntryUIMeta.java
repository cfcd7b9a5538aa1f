/*
 * Builds a five-entry display list: Category, a null entry, Date, a second null entry, then
 * Message.
 */
package com.solrerix.mobile.uimeta;

import com.solrerix.mobile.IMetaDisplayFields;

import java.util.ArrayList;

public class MessageLogEntryUIMeta implements IMetaDisplayFields {

	private static final ArrayList<String> _displayfields = new ArrayList<String>();
	
	static{
		_displayfields.add("Category");
		_displayfields.add(null); //forces next line to start
		_displayfields.add("Date");
		// This second null makes the list's pattern name, null, name, null, name.
		_displayfields.add(null);
		_displayfields.add("Message");
	}
	
	@Override
	public ArrayList<String> getDisplayFields() {
		return _displayfields;
	}
}
