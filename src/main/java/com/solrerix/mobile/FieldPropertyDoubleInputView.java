/*
 * Numeric input for Integer or Double fields. The key listener allows digits, a sign and a decimal
 * point, and each edit converts the text and stores it unless ignoreChanges is raised during
 * MatchFieldToObject. When the property has a min or max range, the constructor adds a
 * MinMaxValidator whose message names each bound that is set. Whole-number values are shown and
 * validated without their trailing ".0".
 */
package com.solrerix.mobile;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import com.solrerix.ConversionHelper;
import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.validation.IValidate;
import com.solrerix.validation.MinMaxValidator;

import java.util.List;

public class FieldPropertyDoubleInputView extends FieldPropertyInputViewBase
{
	TextWatcher input_textWatcher = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {
			if (!ignoreChanges)
			{
				// Integer fields: text that fails to parse becomes null, and SetField(null) clears
				// the property instead of storing a number.
				if (Property.getFieldType().equalsIgnoreCase("Integer"))
				{
					// Empty or part-typed text ("", "-", "1.5") leaves no value, as for a Double.
					Integer intValue;
					try
					{
						intValue = (Integer)ConversionHelper.ConvertValueToType(_inputField.getText().toString(), Integer.class);
					}
					catch (NumberFormatException e)
					{
						intValue = null;
					}
					if (intValue == null)
					{
						SetField(null);
					}
					else
					{
						SetCurrentValue((int)intValue);
					}
				}
				else
				{
					// All other field types store the Double conversion of the text directly, with
					// no exception handling here.
					Double doubleValue = (Double)ConversionHelper.ConvertValueToType(_inputField.getText().toString(), Double.class);
					SetCurrentValue(doubleValue);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
	};
	boolean ignoreChanges = false;

	private EditText _inputField;
	
	public FieldPropertyDoubleInputView(Context context, FieldProperty property,
			BusinessBase businessObject, List<IValidate> validators)
	{
		super(context, property, businessObject, validators);
		_inputField = new EditText(context);
		
		// The two true flags allow a leading sign and a decimal point besides digits.
		_inputField.setKeyListener(new DigitsKeyListener(true,true));
		if (property.isReadOnly()) HelperMethods.MakeReadOnly(_inputField);
		
		//if there's a min or max we want to test it
		if (property.getMinRange() != null || property.getMaxRange() != null)
		{
			MinMaxValidator validator = new MinMaxValidator(this, property.getMinRange(), property.getMaxRange()); 
			validators.add(validator);
			
			// Built only from the bounds that exist, so a property with only a max shows just the
			// "Max:" part after the range sentence.
			String message = this.Property.getDisplayName() + " does not fit range.";
			if (property.getMinRange() != null) message += " Min: " + property.getMinRange() + ".";
			if (property.getMaxRange() != null) message += " Max: " + property.getMaxRange() + ".";
			
			validator.setFaultMessage(message);
		}
		_inputField.addTextChangedListener(this.input_textWatcher);
		// Selecting all on focus lets a new number replace the old one as it is typed.
		_inputField.setSelectAllOnFocus(true);
		this.addView(_inputField);
	}

	@Override
	public void MatchFieldToObject() {
		ignoreChanges = true;
		Double currentValue = GetCurrentValue(Double.class);
		String convertedValue = null;
		if (currentValue != null) 
		{
			convertedValue = ConversionHelper.ConvertValueToString(currentValue, Double.class);
			// A whole-number double such as 5.0 converts to "5.0" and is shown as "5".
			if (convertedValue.endsWith(".0")) convertedValue = convertedValue.replace(".0", "");
		}
		_inputField.setText(convertedValue);
		ignoreChanges = false;
	}

	@Override
	public String getValidatableValue() {
		String validateValue = _inputField.getText().toString();
		// Matches the display rule above, so typed "5.0" is validated as "5".
		if (validateValue.endsWith(".0")) validateValue = validateValue.replace(".0", "");
		return validateValue;
	}

}
