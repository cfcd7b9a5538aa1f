/*
 * Edits a date field through a DatePickerDialog instead of typing. Tapping the non-focusable box
 * opens the dialog at the stored date, or at today when none is stored; choosing a date stores it
 * through SetCurrentValue and redraws the box. MatchFieldToObject redraws the same way from the
 * object. A mask of exactly "dd/mm/yyyy" shows the day first, and any other mask shows the month
 * first.
 */
package com.solrerix.mobile;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.inject.Inject;
import com.solrerix.Pixels;
import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.validation.IValidate;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectorProvider;

public class FieldPropertyDateInputView extends FieldPropertyInputViewBase {

	@Inject Pixels _pixelHelper;
	private EditText _inputField;
	
	public FieldPropertyDateInputView(Context context,
			FieldProperty property, BusinessBase businessObject,
			List<IValidate> validators) {
		super(context, property, businessObject, validators);
		((InjectorProvider)getContext().getApplicationContext()).getInjector().injectMembers(this);
		_inputField = new EditText(context);
		_inputField.setSingleLine();
		_inputField.setFocusable(false);

		
		if (property.isReadOnly()) HelperMethods.MakeReadOnly(_inputField);
		else _inputField.setOnClickListener(field_Click);
		
		//circa 120dp
		LayoutParams baseParams = new FrameLayout.LayoutParams(_pixelHelper.GetPixelsFromDPI(context, 120), LayoutParams.MATCH_PARENT);
		this.addView(_inputField, baseParams);
	}

	View.OnClickListener field_Click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Date date = GetCurrentValue(Date.class);
			Calendar c = Calendar.getInstance();
			// Date's getYear counts from 1900, so 1900 is added for Calendar, while getMonth is
			// already zero-based as Calendar expects.
			if (date != null) c.set(date.getYear() + 1900, date.getMonth(), date.getDate());
			
			new DatePickerDialog(getContext(), mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		}
	};
	
	
	
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The reverse of the click handler: 1900 is subtracted, and the dialog's
				// zero-based month fits Date directly; SetCurrentValue then clears the time part
				// for Date fields.
				Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
				SetCurrentValue(date);
				updateDisplay();
			}
    };
	
	private void updateDisplay() {
		Date date = GetCurrentValue(Date.class);
		if (date == null) _inputField.setText("");
		else {
			// The zero-based month is shifted up for display, and single digits are padded, so
			// month index 2 and day 7 show as "03" and "07".
			String month = "" + (date.getMonth() + 1);
			String day = "" + date.getDate();
			if (month.length() == 1) month = "0" + month;
			if (day.length() == 1) day = "0" + day;
			
			if ("dd/mm/yyyy".equals(this.Property.getMask())) _inputField.setText(day + "/" + month + "/" + (date.getYear() + 1900));
			else _inputField.setText(month + "/" + day + "/" + (date.getYear() + 1900));
		}
	}

	public void MatchFieldToObject() {
		updateDisplay();
	}

	public String getValidatableValue() {
		return _inputField.getText().toString();
	}


}
