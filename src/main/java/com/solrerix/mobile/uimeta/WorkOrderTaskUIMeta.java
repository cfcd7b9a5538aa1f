/*
 * Provides a nine-name form list covering task code, units, hours, crew, and start and end date
 * and time, plus a four-name display list. Both lists are built once in static blocks and returned
 * as the same objects on every call.
 */
package com.solrerix.mobile.uimeta;

import com.solrerix.mobile.IMetaDisplayFields;
import com.solrerix.mobile.IMetaFormFields;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderTaskUIMeta implements IMetaDisplayFields, IMetaFormFields {

	//to form
		private static final List<String> _FieldToPutOnForm = new ArrayList<String>();
		static {
			_FieldToPutOnForm.add("TaskCode");
			_FieldToPutOnForm.add("UnitofMeasureCode");
			// NumberOfUnits is used here where the resource forms use Units.
			_FieldToPutOnForm.add("NumberOfUnits");
			_FieldToPutOnForm.add("Hours");
			_FieldToPutOnForm.add("TaskCrewCode");		
			_FieldToPutOnForm.add("TaskStartDate");
			_FieldToPutOnForm.add("TaskStartTime");
			_FieldToPutOnForm.add("TaskEndDate");
			_FieldToPutOnForm.add("TaskEndTime");
		}
		
		//Display definition
		private final static ArrayList<String> _displayFields = new ArrayList<String>();
		
		static {
			// The display list has no null entries, so its four names run TaskType, TaskStartDate,
			// TaskCode and TaskEndDate in that order.
			_displayFields.add("TaskType");
			_displayFields.add("TaskStartDate");
			_displayFields.add("TaskCode");
			_displayFields.add("TaskEndDate");	
		}

		@Override
		public ArrayList<String> getDisplayFields() {
			
			// Returns the shared static list, so any edits a caller makes carry over to later
			// calls.
			return _displayFields;
		}


		@Override
		public List<String> getFieldsToPutOnForm() {
			return _FieldToPutOnForm;
		}
	}
