/*
 * Shows a boolean field as a checkbox labelled with the field's display name. User toggles go to
 * the base SetCurrentValue. MatchFieldToObject copies the stored value into the box with
 * ignoreChanges set, so that the programmatic setChecked isn't written back as an edit.
 */
package com.solrerix.mobile;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.validation.IValidate;

import java.util.List;

public class FieldPropertyBooleanInputView extends FieldPropertyInputViewBase {

    private CheckBox _inputField;
    boolean ignoreChanges = false;

    public FieldPropertyBooleanInputView(Context contextActivity, FieldProperty fieldProperty, BusinessBase businessObject, List<IValidate> validators) {

        super(contextActivity, fieldProperty, businessObject, validators);

        _inputField = new CheckBox(contextActivity);
        _inputField.setText(fieldProperty.getDisplayName()); 

        if (fieldProperty.isReadOnly())
            HelperMethods.MakeReadOnly(_inputField);

        // Attached even for read-only fields; the flag in the listener is what filters out
        // programmatic changes.
        _inputField.setOnCheckedChangeListener(field_checkChanged);

        this.addView(_inputField);
    }

    CompoundButton.OnCheckedChangeListener field_checkChanged = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(!ignoreChanges)
                FieldPropertyBooleanInputView.super.SetCurrentValue(_inputField.isChecked());
        }
    };

    @Override
    public String getValidatableValue() {
    	// Throws on every call.
    	throw new RuntimeException("Method 'getValidatableValue' not supported in FieldPropertyBooleanInputView.");
    }

    @Override
    public void MatchFieldToObject() {
    	ignoreChanges = true;
    	// A null value from GetCurrentValue would throw NullPointerException when unboxed for
    	// setChecked.
    	_inputField.setChecked(GetCurrentValue(Boolean.class));
        ignoreChanges = false;
    }
}
