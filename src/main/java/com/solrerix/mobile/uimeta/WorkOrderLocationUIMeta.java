/*
 * Supplies the form and display name lists for a work order location and also supplies a street
 * input view for the two street fields. The form list has ten names and the display list has eight
 * names with no null entries. CheckForCustomInput returns a FieldPropertyStreetInputView for
 * Street and Street2 and null for any other property. All three results come from state built once
 * at class load or from the arguments passed in.
 */
package com.solrerix.mobile.uimeta;

import android.content.Context;

import com.solrerix.mobile.FieldPropertyInputViewBase;
import com.solrerix.mobile.FieldPropertyStreetInputView;
import com.solrerix.mobile.IMetaCustomInputFields;
import com.solrerix.mobile.IMetaDisplayFields;
import com.solrerix.mobile.IMetaFormFields;
import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.validation.IValidate;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderLocationUIMeta implements IMetaDisplayFields, IMetaFormFields, IMetaCustomInputFields {

	//to form
	private static final List<String> _FieldToPutOnForm = new ArrayList<String>();
	static {
		_FieldToPutOnForm.add("BuildingNumber");
		_FieldToPutOnForm.add("Street");
		_FieldToPutOnForm.add("LocationApartment");
		_FieldToPutOnForm.add("GeneralLocation");		
		_FieldToPutOnForm.add("Building2Number");
		_FieldToPutOnForm.add("Street2");
		_FieldToPutOnForm.add("LocationCity");
		_FieldToPutOnForm.add("LocationZipCode");
		_FieldToPutOnForm.add("XCoordinate");
		_FieldToPutOnForm.add("YCoordinate");
	}

  	 //Display definition 
  	 private static final ArrayList<String> _displayFields = new ArrayList<String>();
  	 static {
  	   	// This list has no null entries, unlike most of the other display lists here. It also
  	   	// leaves out LocationApartment and LocationZipCode, which are on the form list.
  	   	_displayFields.add("BuildingNumber");
  	   	_displayFields.add("Street"); 
  	   	_displayFields.add("Building2Number");
  	   	_displayFields.add("Street2");
  	   	_displayFields.add("GeneralLocation");
  	   	_displayFields.add("LocationCity");
  	   	_displayFields.add("XCoordinate");
  	   	_displayFields.add("YCoordinate");
  	 }

  	@Override
  	public ArrayList<String> getDisplayFields() {
  		return _displayFields;
  	}

  	@Override
	public List<String> getFieldsToPutOnForm() {
  		return _FieldToPutOnForm;
  	}

  	@Override
	public FieldPropertyInputViewBase CheckForCustomInput(Context context, FieldProperty fieldProperty,
			BusinessBase parentBusiness, List<IValidate> validators) {
  		
  		FieldPropertyInputViewBase inputView = null;
  		// The match is exact and case-sensitive, and the property name must not be null because
  		// equals is called on it. For example, Street2 gets the street view, while Building2Number
  		// returns null.
  		if(fieldProperty.getPropertyName().equals("Street") || fieldProperty.getPropertyName().equals("Street2"))
  		{
  			// The same view type serves both street fields, and the given arguments are passed to
  			// it unchanged.
  			inputView = new FieldPropertyStreetInputView(context,fieldProperty,parentBusiness,validators);
  		}
  		
  		// A null result means this class supplies no custom view for that property.
  		return inputView; 
  	 }
  }
