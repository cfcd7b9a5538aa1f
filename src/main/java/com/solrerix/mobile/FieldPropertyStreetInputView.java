/*
 * Edits a string property of a business object through an inflated layout that holds a text box
 * and a button. The button opens a street list popup, and the chosen name is written into the box.
 * Both typing and a picked name go through the text watcher to SetCurrentValue on the base class.
 * MatchFieldToObject copies the object's value back into the box with ignoreChanges raised, so
 * that refresh is not stored again as an edit.
 */
package com.solrerix.mobile;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.rest.StreetName;
import com.solrerix.validation.IValidate;

import java.util.List;

public class FieldPropertyStreetInputView extends FieldPropertyInputViewBase
{		
	private EditText _inputField;
	
	public FieldPropertyStreetInputView(Context context, FieldProperty property, BusinessBase businessObject, List<IValidate> validators) 
	{
		super(context, property, businessObject, validators);
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's own layout attributes from the XML are not
		// applied; addView attaches it with default layout parameters.
		RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.widget_streetinput, null);
		addView(layout);
		
		_inputField = (EditText)layout.findViewById(R.id.streetInput_street);        
		// Only the text box is passed to MakeReadOnly; the text watcher and the street button
		// below are wired up for read-only properties as well.
		if (property.isReadOnly())
			HelperMethods.MakeReadOnly(_inputField);
        _inputField.addTextChangedListener(input_textWatcher);

        Button button = (Button)layout.findViewById(R.id.streetInput_GetButton);
        button.setOnClickListener(button_clicked);
        
	}
	
	View.OnClickListener button_clicked = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			StreetListPopup popup = StreetListPopup.Show(getContext());	
			popup.setOnSelectionHandler(new IStreetListPopupSelectionHandler() {
				
				@Override
				public void ItemSelected(StreetName selectedItem) {
					// This setText fires input_textWatcher, and because ignoreChanges is false at
					// this point, the picked name is stored on the object as if it had been typed.
					_inputField.setText(selectedItem.getName());
					_inputField.requestFocus();
				}
			});
			
		}		
    };
    
    TextWatcher input_textWatcher = new TextWatcher()
    {            
        public void onTextChanged(CharSequence s, int start, int before, int count) { }          
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void afterTextChanged(Editable s) 
        {         
        	if (!ignoreChanges)
        		FieldPropertyStreetInputView.super.SetCurrentValue(_inputField.getText().toString());
        }  
    };	
        
	/**
	 * Set to true only during MatchFieldToObject. setText calls afterTextChanged before it
	 * returns, so the flag stops the object's own value from being passed back to SetCurrentValue.
	 */
	boolean ignoreChanges = false;
	@Override
	public void MatchFieldToObject() 
	{
		ignoreChanges = true;
		_inputField.setText(GetCurrentValue(String.class));
		ignoreChanges = false;
	}
	
	@Override
	public String getValidatableValue() 
	{
		return _inputField.getText().toString();
	}	
}
