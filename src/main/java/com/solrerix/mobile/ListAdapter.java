/*
 * Builds one row view for each list item, showing the item's display fields two at a time as left
 * and right text pairs. The field names come from metadata looked up for the item's runtime class.
 * Values are read either through BusinessBase getters, formatted by the matching FieldProperty
 * type, or by reflection on public fields. The first pair gets larger text and turns orange for
 * work orders with a document available. If no pair has a value, a "<module name> Record" line is
 * shown instead.
 */
package com.solrerix.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.solrerix.ConversionHelper;
import com.solrerix.IPredicate;
import com.solrerix.Linq;
import com.solrerix.rest.BusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.rest.MetaData;
import com.solrerix.rest.ModuleMetaData;
import com.solrerix.rest.work.WorkOrder;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import roboguice.inject.InjectorProvider;

public class ListAdapter<T> extends ArrayAdapter<T> {
	    /**
	     * Slashes are quoted literals, so output is two-digit month, two-digit day and four-digit
	     * year separated by "/".
	     */
	    private static final SimpleDateFormat dateFormater = new SimpleDateFormat("MM'/'dd'/'yyyy");
	    /**
	     * 12-hour clock with no leading zero on the hour, followed by the AM/PM marker.
	     */
	    private static final SimpleDateFormat timeFormater= new SimpleDateFormat("h:mm a");
    
	    /**
	     * Filled by injectMembers in the constructor, not by constructor injection, because the
	     * adapter is created with new.
	     */
	    @Inject MetaData _metaData;
        public ArrayList<T> _items;

        /**
         * Supplies the type of each property name; when null, every BusinessBase value is read
         * with getString.
         */
        private ArrayList<FieldProperty> _fields;
        
        public ListAdapter (Context context, ArrayList<T> items, ArrayList<FieldProperty> fields) {
        	super(context, R.layout.listitem_businessobject, items);
        	((InjectorProvider) getContext().getApplicationContext()).getInjector().injectMembers(this);
            _items = items;
            _fields = fields;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                LinearLayout rootLayout = (LinearLayout) inflater.inflate(R.layout.listitem_businessobject, null);
                
                T item = _items.get(position);
                if (item != null) {
                        Class<?> type = item.getClass();
                        
                        // Metadata is keyed on the item's concrete class, so each row can come
                        // from a different module.
                        IMetaDisplayFields displayProperties = _metaData.GetFor(type, IMetaDisplayFields.class);
                        
                        ArrayList<String> properties = displayProperties.getDisplayFields();
                        boolean documentAvailable = false;
                        boolean hasValue = false;
                        
                        if(item instanceof WorkOrder) 
                        	documentAvailable = ((WorkOrder)item).getBoolean("DocumentAvailable");
                        
                        // Steps by two: properties i and i+1 form one pair. With five fields the
                        // pairs are (0,1), (2,3) and (4, none).
                        for (int i=0; i< properties.size(); i+=2){
                        	String value = GetValueFor(properties.get(i),  item);
                        	String secondValue = null;
                        	if(i+1 < properties.size()) //check to see if there is a second value to the right.
                        		secondValue = GetValueFor(properties.get(i+1),  item);
                        	
                        	// A pair is added only if at least one side is non-empty. Because
                        	// isFirstPair tests i == 0, an empty first pair means no row gets the
                        	// large style.
                        	if((value != null && !value.equals("")) || (secondValue != null && !secondValue.equals(""))){
                        		hasValue = true;
                        		rootLayout.addView(GetValuePair(inflater, value, secondValue, i == 0, documentAvailable));
                        	}
                        }
                        
                        //display something to show which module this record is from.  IOW, show that at least 1 property was there... even if it did not appear to have any values.
                        if(!hasValue){
                        	// Fallback so the row still shows which module the record belongs to.
                        	String friendlyName = _metaData.GetFor(type, ModuleMetaData.class).getUserFriendlyName();
                        	rootLayout.addView(GetValuePair(inflater, friendlyName + " Record", null, true, documentAvailable));
                        }
                }
                
                return rootLayout;
        }
        
        private TableLayout GetValuePair(LayoutInflater inflater, String value, String secondValue, boolean isFirstPair, boolean documentAvailable){
        	TableLayout valuePair = (TableLayout) inflater.inflate(R.layout.listitem_businesobjectfieldpair, null);
        	TextView valuePair_left = (TextView) valuePair.findViewById(R.id.moduleItem_left);
        	if(isFirstPair){
        		valuePair_left.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
        		if(documentAvailable) valuePair_left.setTextColor(HelperMethods.ColorSolrerixOrange);
        	}
        	SetFieldValueTrimmedToFit(value, valuePair_left);
        	
        	TextView valuePair_right = (TextView) valuePair.findViewById(R.id.moduleItem_right);
        	if(isFirstPair){
        		valuePair_right.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        		if(documentAvailable) valuePair_right.setTextColor(HelperMethods.ColorSolrerixOrange);
        	}
        	SetFieldValueTrimmedToFit(secondValue, valuePair_right);
        	return valuePair;
        }
        
        private void SetFieldValueTrimmedToFit(String value, TextView displayField){
        	if(value != null){
        		// Values longer than 42 characters become the first 40 plus "...". A 50-character
        		// value shows as 43 characters, and a 42-character value stays whole.
        		if(value.length() > 42) value = value.substring(0, 40) + "...";
    			displayField.setText(value);
    		}
    		
    		//If it was empty, hide the field.
    		if(value == null || value.equals("")) displayField.setVisibility(View.GONE);
    	}
        
        private String GetValueFromBusinessBase(final String fieldName, BusinessBase businessObject){
			String value = null;
			
			if(fieldName == null || fieldName.equals("")) return value;
			
			try{
				if(_fields != null){
					// Takes the first FieldProperty whose property name equals fieldName exactly.
					FieldProperty matchedField = Linq.FirstOrNull(_fields, new IPredicate<FieldProperty>() {@Override	public boolean Evaluate(FieldProperty item) {
						return item.getPropertyName().equals(fieldName);
					}});

					if(matchedField != null){
						// Date and Time are both read with getDate and differ only in the
						// formatter applied.
						if(matchedField.getFieldType().equals("Date")){
							value = dateFormater.format(businessObject.getDate(fieldName));
						}
						else if(matchedField.getFieldType().equals("Time")){
							value = timeFormater.format(businessObject.getDate(fieldName));
						}
						else if (matchedField.getFieldType().equals("Boolean")){
							Boolean valueAsBool = businessObject.getBoolean(fieldName);
							// A true Boolean shows the field's display name, not "true". False
							// leaves the value null, so that side is hidden. A null Boolean throws
							// on unboxing and ends in the catch.
							if(valueAsBool) value = matchedField.getDisplayName();
						}
						else{
							value = businessObject.getString(fieldName);
						}
						return value;
					}
				}
				// Reached when there is no field list or no matching FieldProperty.
				value = businessObject.getString(fieldName);
				return value;
			}
			catch(Exception ex){
				// Any failure in lookup, reading or formatting yields null, so that side is hidden
				// and the row is not lost.
				value = null;
			}  
			
			return value;
        }

    	private String GetValueFor(String fieldName, Object item){
			String value = null;
			
			if(fieldName == null || fieldName.equals("")) return value;
			
			// Business objects take the typed path, and all other items use reflection.
			if(item instanceof BusinessBase){
				value = GetValueFromBusinessBase(fieldName, (BusinessBase)item);
				return value;
			}
			
			try{
				// getField finds only public fields, inherited ones included. A missing name
				// throws and gives null.
				Field publicField = item.getClass().getField(fieldName);
				Object fieldValue = publicField.get(item);
		
				value = ConversionHelper.ConvertValueToString(fieldValue, publicField.getType());
			}
			catch(Exception ex){
				value = null;
			}  
			
			return value;
        }

        
}
