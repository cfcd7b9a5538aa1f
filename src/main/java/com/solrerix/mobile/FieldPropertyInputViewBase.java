/*
 * Shared base for property editors: holds the FieldProperty, the business object and the validator
 * list, adds required and mask validators when built, and routes every write into the business
 * object. Subclasses call SetCurrentValue, which converts by the property's field type and ends in
 * SetField. SetField logs an undo and redo step when an UndoTracker is set, then stores the value
 * as a string through setPropertyValue. Subclasses implement MatchFieldToObject to redraw from the
 * object; undo and redo call it after restoring a value.
 */
package com.solrerix.mobile;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;

import com.solrerix.ConversionHelper;
import com.solrerix.UndoTracker;
import com.solrerix.UndoableChangeWithSource;
import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.validation.IRequirable;
import com.solrerix.validation.IValidatableValue;
import com.solrerix.validation.IValidate;
import com.solrerix.validation.RegExCreator;
import com.solrerix.validation.RegExValidator;
import com.solrerix.validation.RequiredValidator;

import java.util.Date;
import java.util.List;

public abstract class FieldPropertyInputViewBase extends FrameLayout implements IRequirable, IValidatableValue {

	public final FieldProperty Property;
	public UndoTracker UndoTracker;

	protected final Class<? extends BusinessBase> BusinessObjectType;
	protected final BusinessBase BusinessObject;
	/**
	 * The caller's list, kept by reference; this constructor and subclass constructors append
	 * their validators to it.
	 */
	protected final List<IValidate> Validators;
	
	
	public FieldPropertyInputViewBase(Context context, FieldProperty property, BusinessBase businessObject, List<IValidate> validators) {
		super(context);
		Property = property;
		BusinessObject = businessObject;
		BusinessObjectType = businessObject.getClass();
		Validators = validators;
		

		if (Property.isRequired()) {
			RequiredValidator validator = new RequiredValidator(this);
			validator.setFaultMessage(Property.getDisplayName() + " is required");
			Validators.add(validator);
		}
			
		
		// A mask validator is added only for a non-blank mask on a property not named autonumber
		// in any letter case, and only when RegExCreator returns an expression.
		if ((Property.getMask() != null) && (!Property.getMask().trim().equals("") && (!Property.getPropertyName().toLowerCase().equals("autonumber")))) {
			String expression = RegExCreator.CreateRegEx(Property.getMask());
			if (expression != null) {
				RegExValidator expressionValidator = new RegExValidator(this, expression);
				expressionValidator.setFaultMessage(Property.getDisplayName() + " has an invalid format. (" + Property.getMask() + ")");
				validators.add(expressionValidator);
			}
		}
	}
	
	/**
	 * The cast is unchecked and converts nothing, so the stored object must already be of type T.
	 */
	protected <T> T GetCurrentValue(Class<T> type) {
		return (T)GetCurrentValue();
	}
	
	protected Object GetCurrentValue() {
		return this.BusinessObject.get(Property);
	}
	
	protected void SetCurrentValue(String value) {
		
		String fieldType = this.Property.getFieldType();
		// Field types are matched ignoring case; String, Memo and CodeForCodeType store the text
		// as is, and an unknown type throws.
		if (fieldType.equalsIgnoreCase("Integer")) {
			SetCurrentValue((int)(Integer)ConversionHelper.ConvertValueToType(value, Integer.TYPE));
		} else if (fieldType.equalsIgnoreCase("String") || fieldType.equalsIgnoreCase("Memo")) {
			SetField(value);
		} else if (fieldType.equalsIgnoreCase("CodeForCodeType")) {
			SetField(value);
		} else if (fieldType.equalsIgnoreCase("Double")) {
			SetCurrentValue((Double)ConversionHelper.ConvertValueToType(value, Double.class));
		} else if ((fieldType.equalsIgnoreCase("Date")) || (fieldType.equalsIgnoreCase("Time"))) {
			SetCurrentValue((Date)ConversionHelper.ConvertValueToType(value, Date.class));
		}
		else if (fieldType.equalsIgnoreCase("Boolean")) {
			SetCurrentValue((Boolean)ConversionHelper.ConvertValueToType(value, Boolean.class));
		}
		else {
			throw new RuntimeException("Unknown field type of '" + fieldType + "' in SetCurrentValue of FieldPropertyInputViewBase");
		}
	}

	protected void SetCurrentValue(Date value) {
		String fieldType = this.Property.getFieldType();
		if (fieldType.equalsIgnoreCase("Date")) {
			// Date fields drop the time of day, changing the passed Date object itself.
			value.setHours(0);
			value.setMinutes(0);
			value.setSeconds(0);
		} else if (fieldType.equalsIgnoreCase("Time")) {
			// Time fields keep only the time: year 0 means 1900 in Date's counting, so the date
			// part becomes the first of January 1900.
			value = new Date(0, 0, 1, value.getHours(), value.getMinutes(), value.getSeconds());
		}
		SetField(value);
	}
		
	protected void SetCurrentValue(int Value) {SetField(Value); }
	protected void SetCurrentValue(Boolean Value) {SetField(Value); }
	protected void SetCurrentValue(Double Value) {SetField(Value);}

	protected void SetField(Object valueToSet) {
		// The old value is read before anything is written, so an undo restores what was stored
		// before this edit.
		SetField(valueToSet, GetCurrentValue());
	}
	
	protected void SetField(Object valueToSet, Object valueBefore) {
		SetField(valueToSet, Property.getPropertyName(), valueBefore);
	}
	
	protected void SetField(Object valueToSet, String propertyName, Object valueBefore)
	{
		// The undo step is logged before the write; Undo and Redo write by property name and then
		// call MatchFieldToObject so the view shows the restored value.
		if (UndoTracker != null)
		{		
			UndoableChangeWithSource undoable = new UndoableChangeWithSource() {
				@Override
				public void Undo() {
					ReflectivelySetField(valueBefore, propertyName);
					MatchFieldToObject();
				}
				@Override
				public void Redo() {
					ReflectivelySetField(valueToSet, propertyName);
					MatchFieldToObject();
				}
			};
			undoable.Source = this;
			UndoTracker.LogUndoable(undoable);
		}
		
		ReflectivelySetField(valueToSet, propertyName);
	}
	
	private void ReflectivelySetField(Object value, String propertyName) {
		String valueAsString = null;
		// A null value is passed on as null; any other value is converted to text by its runtime
		// class.
		if (value != null) {
			valueAsString = ConversionHelper.ConvertValueToString(value, value.getClass());
		}
		
		this.BusinessObject.setPropertyValue(propertyName, valueAsString);
	}


	protected int ConvertDeviceIndependentPixelsToPixels(float dps)
	{
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 gives
		// 16.5 + 0.5 = 17.
		return (int) (dps * scale + 0.5f);
	}

	public abstract void MatchFieldToObject();


	public boolean hasValue() {
		Object value = GetCurrentValue();
		// A string holding only whitespace counts as no value, the same as null.
		if (value == null || (value instanceof String && (((String)value).trim().equals("")))) return false;
		else return true;
	}
	
	
	public void DenoteInjectedChanged() {
		// Fades the view out over 300 ms, and when that ends fades it back in over 1000 ms with a
		// bounce.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
				fadeIn.setDuration(1000);
				fadeIn.setInterpolator(new BounceInterpolator());
				FieldPropertyInputViewBase.this.startAnimation(fadeIn);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		this.startAnimation(animation);
	}
	
	
}
