/*
 * Supplies the form and display name lists for a work order asset and also supplies custom input
 * views for certain fields. The form list has eight names, and the display list mixes five names
 * with three null entries. CheckForCustomInput returns an asset linking view for the
 * AssetLinkingID property and null for every other property, so callers must handle the null case
 * themselves.
 */
package com.solrerix.mobile.uimeta;

import android.content.Context;

import com.solrerix.mobile.FieldPropertyAssetLinkingView;
import com.solrerix.mobile.FieldPropertyInputViewBase;
import com.solrerix.mobile.IMetaCustomInputFields;
import com.solrerix.mobile.IMetaDisplayFields;
import com.solrerix.mobile.IMetaFormFields;
import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.validation.IValidate;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderAssetUIMeta implements IMetaDisplayFields, IMetaFormFields, IMetaCustomInputFields {
	
	//to form
	private static final List<String> _FieldToPutOnForm = new ArrayList<String>();
	static {
		// AssetLinkingID is the one form name that CheckForCustomInput replaces with its own view.
		_FieldToPutOnForm.add("AssetLinkingID");
		_FieldToPutOnForm.add("AssetDescription1");
		_FieldToPutOnForm.add("AssetDescription2");		
		_FieldToPutOnForm.add("CategoryCode");
		_FieldToPutOnForm.add("CompletionDate");
		_FieldToPutOnForm.add("Odometer");
		_FieldToPutOnForm.add("Hourmeter");
		_FieldToPutOnForm.add("OtherMeter");
	}

	//Display meta  
	private final static ArrayList<String> _displayFields = new ArrayList<String>();
	
	//static ctor fills field list 
	static {
		_displayFields.add("CategoryType");
		_displayFields.add(null); //forces next line to start
		_displayFields.add("AssetCommonID1");
		_displayFields.add("AssetCommonID2");
		_displayFields.add("AssetDescription1");
		_displayFields.add(null); //forces next line to start
		_displayFields.add("AssetDescription2");
		// The display list ends on a null entry, so it has eight entries in all.
		_displayFields.add(null); //forces next line to start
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
		// The name check is exact and case-sensitive, and getPropertyName must not return null
		// because equals is called on its result. For example, a property named AssetLinkingID
		// gets the linking view, while one named AssetDescription1 falls through and gets null.
		if(fieldProperty.getPropertyName().equals("AssetLinkingID"))
		{
			// The context, property, parent business object and validators are passed to the view
			// unchanged.
			inputView = new FieldPropertyAssetLinkingView(context,fieldProperty,parentBusiness,validators);
		}

		// A null result means this class supplies no custom view for that property.
		return inputView;
	}
}
