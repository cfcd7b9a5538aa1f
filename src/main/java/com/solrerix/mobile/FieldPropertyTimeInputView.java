/*
 * Edits a time-of-day property stored as a Date, using a non-focusable text box that opens a
 * TimePickerDialog when tapped. The picked hour and minute become a new Date, which is stored
 * through SetCurrentValue and then shown by updateDisplay. MatchFieldToObject uses the same
 * updateDisplay to refresh the box from the object. The box shows 12-hour AM/PM text when the
 * property mask is "hh:mm am" or "hh:mm pm", and 24-hour text for any other mask.
 */
package com.solrerix.mobile;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import com.google.inject.Inject;
import com.solrerix.Pixels;
import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.validation.IValidate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectorProvider;

public class FieldPropertyTimeInputView extends FieldPropertyInputViewBase
{	
	private EditText _inputField;
	
	/**
	 * For the same time, "h:mm a" gives 2:05 PM and "H:mm" gives 14:05.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
	private static final SimpleDateFormat militaryTimeFormater = new SimpleDateFormat("H:mm");
	
	@Inject
	Pixels _pixelHelper;
	
	
	public FieldPropertyTimeInputView(Context context, FieldProperty property, BusinessBase businessObject, List<IValidate> validators)
	{
		super(context, property, businessObject, validators);
		((InjectorProvider)getContext().getApplicationContext()).getInjector().injectMembers(this);
		_inputField = new EditText(context);	
		_inputField.setSingleLine();  
		// Not focusable, so a tap opens the picker instead of a keyboard. Read-only fields get no
		// click listener, so they never open the picker.
		_inputField.setFocusable(false);
		if (property.isReadOnly())
			HelperMethods.MakeReadOnly(_inputField);
		else
			_inputField.setOnClickListener(code_Click);
				
		// Fixed width of 120 dp converted to pixels, with full parent height.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(_pixelHelper.GetPixelsFromDPI(
			context, 120), FrameLayout.LayoutParams.MATCH_PARENT);
		addView(_inputField, layoutParams);
		
	}
	
	OnClickListener code_Click = new OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			Date date = GetCurrentValue(Date.class);
			Calendar c = Calendar.getInstance();      
			if(date != null)
				c.set(date.getYear(), date.getMonth(), date.getDate(), date.getHours(), date.getMinutes());
			// The final false shows the picker in 12-hour mode, whatever the property mask is.
			TimePickerDialog timepicker = new TimePickerDialog(getContext(), time_set, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
			timepicker.show();			
		}
	};
	
	TimePickerDialog.OnTimeSetListener time_set = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	// The zero and one arguments fix the date part; only hourOfDay and minute carry the
        	// picked value.
        	Date date = new Date(0,0,1,hourOfDay, minute);	
        	
        	SetCurrentValue(date);
        	updateDisplay();
        }
    }; 
    
	private void updateDisplay()
	{
		Date date = GetCurrentValue(Date.class);
		if(date == null)
			_inputField.setText("");
		else if(Property.getMask().equals("hh:mm am") || Property.getMask().equals("hh:mm pm"))
			_inputField.setText(sdf.format(date));		
		else
			_inputField.setText(militaryTimeFormater.format(date));
	}
	
	@Override
	public void MatchFieldToObject() 
	{
		updateDisplay();
	}

	@Override
	public String getValidatableValue() 
	{
		return _inputField.getText().toString();
	}	
}
