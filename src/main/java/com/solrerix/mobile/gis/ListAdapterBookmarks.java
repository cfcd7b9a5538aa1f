/*
 * Turns a list of bookmarks into list rows that each show only the bookmark's name, reusing a
 * recycled row when the list gives one.
 */
package com.solrerix.mobile.gis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrerix.mobile.R;

import java.util.ArrayList;

public class ListAdapterBookmarks extends ArrayAdapter<Bookmark> {
    public ArrayList<Bookmark> _items;

    public ListAdapterBookmarks(Context context, ArrayList<Bookmark> items) {
        super(context, R.layout.listitem_bookmarks, items);
        this._items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	    View v = convertView;
	
	    // A row is inflated only when none is recycled. A recycled row already has the name view,
	    // so its text is simply replaced.
	    if (v == null) {
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.listitem_bookmarks, null);
	    }

	
        // position must be a valid index into _items, the list that was also passed to the
        // superclass.
        Bookmark bookmark = _items.get(position);
        
        String name = bookmark.BookmarkName;
        
        TextView txtName = (TextView) v.findViewById(R.id.fav_txtName);
        txtName.setText(name);
        
        return v;
    }   
}
