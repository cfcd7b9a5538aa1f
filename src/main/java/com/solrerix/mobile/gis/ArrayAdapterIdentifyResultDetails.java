/*
 * Binds an array of IdentifyResultDetail items to list rows that each show one item's Key and
 * Value. getView inflates the row layout only when no recycled view is given, then fills its two
 * text views from the array entry at that position.
 */
package com.solrerix.mobile.gis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrerix.mobile.R;
import com.solrerix.mobile.gis.business.IdentifyResultDetail;

public class ArrayAdapterIdentifyResultDetails extends ArrayAdapter<IdentifyResultDetail> {

	private Context _context;
    private IdentifyResultDetail[] _values;
    static int _textViewResourceId = R.layout.listitem_identifydetails;
    
	public ArrayAdapterIdentifyResultDetails (Context context, IdentifyResultDetail[] values) {
        // Passing 0 as the resource works because getView inflates the row layout itself.
        super(context, 0, values);
        this._values = values;
        this._context = context;
    }
 
    public View getView(int position, View view, ViewGroup parent) {
  	  if (view == null) {
	          LayoutInflater vi = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	          view = vi.inflate(ArrayAdapterIdentifyResultDetails._textViewResourceId, null);
  	  }
 
      TextView txtKey = (TextView) view.findViewById(R.id.identifydetail_key);
      TextView txtValue = (TextView) view.findViewById(R.id.identifydetail_value);
      
      // Rows are read straight from the array given to the constructor, by position.
      IdentifyResultDetail currentItem = this._values[position];
      
      txtKey.setText(currentItem.Key);
      txtValue.setText(currentItem.Value);

      return view;
  }
}
