/*
 * Draws each tap option row with its icon from ActivityMap.TapIcons, its label, and a red marker
 * when the row's position equals the shared selected option. Injection runs in the constructor, so
 * _pixelHelper is ready before any row is drawn.
 */
package com.solrerix.mobile.gis;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.solrerix.Pixels;
import com.solrerix.mobile.R;

import roboguice.inject.InjectorProvider;

public class ListAdapterTapOptions extends ArrayAdapter<String> {
	@Inject Pixels _pixelHelper;
    Context _context;
    String[] _tapOptions;
    
    public ListAdapterTapOptions(Context context, String[] tapOptions) {
        super(context, R.layout.listitem_tapoptions, tapOptions);
		
        ((InjectorProvider)getContext().getApplicationContext()).getInjector().injectMembers(this);
        
        _context = context;
        _tapOptions = tapOptions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	    View v = convertView;
	
	    if (v == null) {
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.listitem_tapoptions, null);
	    }

        ImageView icon = (ImageView)v.findViewById(R.id.tap_icon);
        TextView option = (TextView)v.findViewById(R.id.tap_option);
        TextView selected = (TextView)v.findViewById(R.id.tap_optionselected);
        
        // position indexes both TapIcons and _tapOptions, so TapIcons needs at least as many
        // entries as there are options.
        icon.setImageResource(ActivityMap.TapIcons[position]);
        _pixelHelper.scaleImage(_context, ActivityMap.TapIcons[position], icon);
        option.setText(_tapOptions[position]);
        option.setTextColor(Color.BLACK);
        
        // Both branches set the marker because rows are recycled. A selection of -1 matches no
        // row, so no marker is shown.
        if (ActivityMap._selectedTapOption == position) {
        	selected.setTextColor(Color.RED);
        	selected.setVisibility(View.VISIBLE);
        } else {
    		selected.setVisibility(View.INVISIBLE);
        }
        
        return v;
    }
}
