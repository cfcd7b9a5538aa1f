/*
 * Draws identify results for a spinner, showing each result's layer name and value. The closed
 * spinner and its drop-down use the same template. Both methods reuse a recycled view when one is
 * given and rewrite both text fields each time.
 */
package com.solrerix.mobile.gis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.android.action.IdentifyResultSpinnerAdapter;
import com.esri.core.tasks.ags.identify.IdentifyResult;
import com.solrerix.mobile.R;

import java.util.ArrayList;

public class ListAdapterIdentifyResult extends IdentifyResultSpinnerAdapter {
	/**
	 * The single layout used by getView and getDropDownView, which is why the closed spinner and
	 * the drop-down rows look the same.
	 */
	static int _textViewResourceId = R.layout.template_identifyresultspinner;
    /**
     * Read by index in both view methods and also passed to the superclass.
     */
    public ArrayList<IdentifyResult> items;
    private Context _context;

	public ListAdapterIdentifyResult(Context context, ArrayList<IdentifyResult> items) {
		super(context, items);
		this.items = items;
		_context = context;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

	    View v = convertView;
	    
	    if (v == null) {
	        LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(_textViewResourceId, null);
	    }
	
        IdentifyResult result = items.get(position);
        
        // A null entry writes nothing, so a recycled view keeps the previous row's text.
        if (result != null) {
        	TextView txtLayerName = (TextView) v.findViewById(R.id.spinner_txtLayerName);			               
			if (result.getLayerName() != null) {
				txtLayerName.setText(result.getLayerName());
			} else {
				// The text is cleared instead of skipped so a recycled row cannot keep an earlier
				// result's layer name.
				txtLayerName.setText("");
			}
			
			TextView txtID = (TextView) v.findViewById(R.id.spinner_txtID);
			if (result.getValue() != null) {
				// The value is shown through its toString, whatever its type.
				txtID.setText(result.getValue().toString());
			} else {
				txtID.setText("");
			}
        }
        
        return v;
    }

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Same binding as getView, so a change to the fields in one method needs the same change
		// here.
		View v = convertView;
	    
	    if (v == null) {
	        LayoutInflater vi = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(_textViewResourceId, null);
	    }
	
        IdentifyResult result = items.get(position);
        
        if (result != null) {
        	TextView txtLayerName = (TextView) v.findViewById(R.id.spinner_txtLayerName);
			if (result.getLayerName() != null) {
				txtLayerName.setText(result.getLayerName());
			} else {
				txtLayerName.setText("");
			}
			
			TextView txtID = (TextView) v.findViewById(R.id.spinner_txtID);
			if (result.getValue() != null) {
				txtID.setText(result.getValue().toString());
			} else {
				txtID.setText("");
			}
        }
        
        return v;
	}
}
