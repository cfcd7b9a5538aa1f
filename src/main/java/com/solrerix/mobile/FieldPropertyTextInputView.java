/*
 * Edits a string property through a plain EditText built in code, which can be set up as a
 * five-line memo box. Text changes go through the watcher to SetCurrentValue. MatchFieldToObject
 * loads the object's value into the box while ignoreChanges blocks that write-back.
 */
package com.solrerix.mobile;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.validation.IValidate;

import java.util.ArrayList;

public class FieldPropertyTextInputView extends FieldPropertyInputViewBase 
{	
	private EditText _inputField;
	
	public FieldPropertyTextInputView(Context context, FieldProperty property, BusinessBase businessObject, boolean isMemo, ArrayList<IValidate> _validators)
	{
		super(context, property, businessObject, _validators);
		_inputField = new EditText(context);
		if (property.isReadOnly())
			HelperMethods.MakeReadOnly(_inputField);
		
		// Memo mode gives multi-line input with five visible lines that wrap instead of scrolling
		// sideways. Text is anchored to the top, the hint is shown while the box is empty, and the
		// box takes the full parent width.
		if (isMemo)
		{
			_inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			_inputField.setLines(5);
			_inputField.setHorizontallyScrolling(false);
			_inputField.setGravity(Gravity.TOP);
			_inputField.setHint("Enter your comment here");
			_inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			_inputField.setLayoutParams(new FrameLayout.LayoutParams(
	                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}

		_inputField.addTextChangedListener(input_textWatcher);
		
		addView(_inputField);
	}
	
    TextWatcher input_textWatcher = new TextWatcher()
    {            
        public void onTextChanged(CharSequence s, int start, int before, int count) { }          
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void afterTextChanged(Editable s) 
        {         
        	if (!ignoreChanges)
        		FieldPropertyTextInputView.super.SetCurrentValue(_inputField.getText().toString());
        }  
    };
	
	/**
	 * True only inside MatchFieldToObject, whose setText fires afterTextChanged at once. Without
	 * the flag, a refresh from the object would call SetCurrentValue with the text just read from
	 * it.
	 */
	boolean ignoreChanges = false;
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
