/*
 * Supplies a four-name form list for an event's code, date, time and comment, and a display list
 * of EventType, a null entry, EventDate and EventTime. Both lists are built once when the class
 * loads.
 */
package com.solrerix.mobile.uimeta;

import com.solrerix.mobile.IMetaDisplayFields;
import com.solrerix.mobile.IMetaFormFields;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderEventUIMeta implements IMetaDisplayFields, IMetaFormFields {

	//to form
		private static final List<String> _FieldToPutOnForm = new ArrayList<String>();
		static {
			_FieldToPutOnForm.add("EventCode");
			_FieldToPutOnForm.add("EventDate");
			_FieldToPutOnForm.add("EventTime");
			// EventComment is the only form name left off the display list.
			_FieldToPutOnForm.add("EventComment");		
		}
		
		//Display meta
		private final static ArrayList<String> _displayFields = new ArrayList<String>();
		
		static {
			_displayFields.add("EventType");
			_displayFields.add(null); //forces next line to start
			_displayFields.add("EventDate");
			_displayFields.add("EventTime");	
		}

		@Override
		public ArrayList<String> getDisplayFields() {
			
			// Each getter returns its static list rather than a copy.
			return _displayFields;
		}

		@Override
		public List<String> getFieldsToPutOnForm() {
			return _FieldToPutOnForm;
		}
}
