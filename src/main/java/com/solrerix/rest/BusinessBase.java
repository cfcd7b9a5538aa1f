/*
 * Base for business objects that store every field as a string in a map keyed by name. Typed
 * getters convert the strings through ConversionHelper, and typed setters convert values with
 * String.valueOf. setPropertyValue handles edits and notifies every registered change handler.
 * loadPropertyValue handles bound data, marks null originals and notifies the single loaded
 * handler. Both handler holders are transient, so Java serialization skips them.
 */
package com.solrerix.rest;

import android.text.TextUtils;

import com.solrerix.ConversionHelper;
import com.solrerix.HelperMethods;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class BusinessBase implements ISerializable {
	public interface ValueChangedHandler extends Serializable {
		void OnValueChanged(PropertyChangedArgs args);
	}
	
	public class PropertyChangedArgs {
		public String OldValue;
		public String NewValue;
		public String Property; // The property that has changed
	}

	/**
	 * Created on first use by getValueChangedHandlers, so it can be null before any handler is
	 * added or after deserialization; always read it through that getter.
	 */
	private transient ArrayList<ValueChangedHandler> _valueChangedHandlers;
	
	private ArrayList<ValueChangedHandler> getValueChangedHandlers() {
		if (_valueChangedHandlers == null) {
			_valueChangedHandlers = new ArrayList<ValueChangedHandler>();
		}
		
		return _valueChangedHandlers;
	}
	
	/**
	 * Only loadPropertyValue fires this handler; setPropertyValue never does.
	 */
	protected transient ValueChangedHandler _valueLoadedHandler;
	
	/**
	 * A handler that is already in the list, by equals, is not added again, so adding it twice
	 * still gives one notification per change.
	 */
	public void addValueChangedHandler(ValueChangedHandler value) {
		if (!getValueChangedHandlers().contains(value)) {
			getValueChangedHandlers().add(value);
		}
	}
	
	/**
	 * Keys appear only when a value is set or loaded, because getProperty adds them and
	 * getPropertyValue reads without adding.
	 */
	private HashMap<String, PropertyValue> properties = new HashMap<String, PropertyValue>();
	
	public Integer getAutoNumber() {
		return getInt("AutoNumber");
	}
	
	/**
	 * Returns a PropertyValue object for the name passed.  If one doesn't exist, creates one and adds
	 * it to the dictionary
	 * @param property Property to be searched for
	 * @return PropertyValue object for search property
	 */
	private PropertyValue getProperty(String property) {
		// A null or empty name is rejected with InvalidParameterException before the map is
		// touched.
		if (property == null || TextUtils.isEmpty(property))
			throw new InvalidParameterException("Property required.");
		
		if (!properties.containsKey(property))
			properties.put(property, new PropertyValue());
		
		return properties.get(property);
	}

	@Override
	public void setPropertyValue(String property, String newValue) {
	    PropertyValue propertyValue = getProperty(property);
		String previousValue = propertyValue.Value;
		
		if (!HelperMethods.isEqual(previousValue, newValue)) {
			// Once WasOriginalBoundAsNull is set, an empty string is stored as null, so a blank
			// edit matches a loaded null; the flag is set from construction on.
			if (propertyValue.WasOriginalBoundAsNull && (newValue != null && TextUtils.isEmpty(newValue))) {
				newValue = null;
			}
			
			propertyValue.Value = newValue;
		
			// Handlers run at once, in the order they were added, and null entries are skipped;
			// the args carry the value actually stored, after the empty-to-null step.
			if (getValueChangedHandlers().size() > 0) {
				PropertyChangedArgs args = new PropertyChangedArgs();
				args.OldValue = previousValue;
				args.NewValue = newValue;
				args.Property = property;
			
				for (ValueChangedHandler handler : getValueChangedHandlers()) {
					if (handler != null) {
						handler.OnValueChanged(args);
					}
				}
			}
		}
	}

	/**
	 * Stores values coming from bound data. It notifies only _valueLoadedHandler, never the
	 * change-handler list.
	 */
	public void loadPropertyValue(String property, String newValue) {
		PropertyValue propertyValue = getProperty(property);
		String previousValue = propertyValue.Value;
		
		// A null load sets the flag; nothing in this class clears it.
		if (newValue == null)
			propertyValue.WasOriginalBoundAsNull = true;
	
		// Null-safe equality: two nulls, or two equal strings, skip both the store and the
		// notification.
		if (!(previousValue == null && newValue == null || previousValue != null && previousValue.equals(newValue))) {
			propertyValue.Value = newValue;
			
			// Example: null to "" or "" to null stores the new value but fires nothing, while "a"
			// to "" fires.
			if (_valueLoadedHandler != null) {
				// Fire change if values are different; ignore cases with two "equivalent" values
				if (!(previousValue == null && newValue != null && TextUtils.isEmpty(newValue)) &&
					!(newValue == null && previousValue != null && TextUtils.isEmpty(previousValue))) {
					PropertyChangedArgs args = new PropertyChangedArgs();
					
					args.OldValue = previousValue;
					args.NewValue = newValue;
					args.Property = property;
					_valueLoadedHandler.OnValueChanged(args);
				}
			}
		}
	}

	@Override
	public String getPropertyValue(String property) {
		// Unlike getProperty, this adds no entry, so an unknown name returns null and leaves the
		// map unchanged.
		PropertyValue value = properties.get(property);
		return value != null ? value.Value : null;

	}
	
	//This was a cheap way of getting the properties that had been loaded for this object
	@Override
	public List<String> getProperties() {
		// Returns a new list of the keys, so edits to the list leave the map alone; the order is
		// HashMap order, not insertion order.
		return new ArrayList<String>(properties.keySet());
	}
	
	/**
	 * Holds one property's current string and whether its bound original was null; the flag starts
	 * true and this class only ever sets it to true.
	 */
	private class PropertyValue implements Serializable {
		String Value = null;
		boolean WasOriginalBoundAsNull = true;
	}
	
	/**
	 * Each typed getter passes the stored string, or null for an unknown name, to ConversionHelper
	 * and casts the result to the requested type.
	 */
	public Integer getInt(String propertyName)
	{
		return (Integer)ConversionHelper.ConvertValueToType(getPropertyValue(propertyName), Integer.class);
		
	}
	
	public Boolean getBoolean(String propertyName)
	{
		return (Boolean)ConversionHelper.ConvertValueToType(getPropertyValue(propertyName), Boolean.class);
		
	}

    public Double getDouble(String propertyName)
    {
        return (Double)ConversionHelper.ConvertValueToType(getPropertyValue(propertyName), Double.class);
    }

	public Date getDate(String propertyName)
	{
		return (Date)ConversionHelper.ConvertValueToType(getPropertyValue(propertyName), Date.class);
	}

	/**
	 * Chooses a getter from the field type, ignoring case: Date and Time give Date, Double and
	 * Integer both go through getDouble, Boolean gives Boolean, and any other type returns the raw
	 * string.
	 */
	public Object get(FieldProperty property)
	{
        if (property.getFieldType().equalsIgnoreCase("Date") || property.getFieldType().equalsIgnoreCase("Time"))
            return getDate(property.getPropertyName());
        else if (property.getFieldType().equalsIgnoreCase("Double") || property.getFieldType().equalsIgnoreCase("Integer"))
            return getDouble(property.getPropertyName());
        else if (property.getFieldType().equalsIgnoreCase("Boolean"))
            return getBoolean(property.getPropertyName());
        else
		    return getString(property.getPropertyName());
	}

	public String getString(String propertyName)
	{
		return getPropertyValue(propertyName);
	}
	
	/**
	 * String.valueOf turns a null Integer, Boolean or Double into the text "null", which is stored
	 * as that string; only the String overload can store a real null.
	 */
	public void set(String propertyName, Integer value)
	{
		setPropertyValue(propertyName, String.valueOf(value));
	}
	
	public void set(String propertyName, Boolean value)
	{
		setPropertyValue(propertyName, String.valueOf(value));
	}

	public void set(String propertyName, String value)
	{
		setPropertyValue(propertyName, value);
	}

    public void set(String propertyName, Double value)
    {
        setPropertyValue(propertyName, String.valueOf(value));
    }
}
