/*
 * Grid adapter with one cell per entry in ActivityHub.imageIDs. Each cell shows that image with
 * the entry of imageDescriptions at the same position, at a caller-given minimum height.
 */
package com.solrerix.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.solrerix.Pixels;

import roboguice.inject.InjectorProvider;

public class ImageAdapterHub extends BaseAdapter
{
	private Context _context;
	@Inject Pixels _pixelHelper;
	private int _height; 
	
	public ImageAdapterHub(Context context, int height){
		_context = context;
		((InjectorProvider)_context).getInjector().injectMembers(this);
		_height = height; 
	}
		
	@Override
	public int getCount() 
	{
		// imageDescriptions is read at the same positions, so it needs at least as many entries as
		// imageIDs.
		return ActivityHub.imageIDs.length;
	}

	@Override
	public Object getItem(int position) 
	{
		// Items are just their positions; no other data is stored.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{		
		// Reuses a recycled cell when one is passed in; every setting below is applied again
		// either way.
		if(view == null)
		{
			LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.griditem_hub, null);
		}
		
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.hub_layout);
		layout.setMinimumHeight(_height);
		
	    ImageView image = (ImageView)view.findViewById(R.id.hub_image);
	    // The image is square, one eighth of the screen width; for example, 120 px on a 960 px
	    // screen.
	    image.setLayoutParams(new LinearLayout.LayoutParams(_pixelHelper.getScreenWidth() / 8, 
	    		_pixelHelper.getScreenWidth() / 8)); 
	    // Padding is in raw pixels, not dp.
	    image.setPadding(8, 8, 8, 8);
	    image.setImageResource(ActivityHub.imageIDs[position]);
	    
	    TextView imageDescription = (TextView)view.findViewById(R.id.hub_description);
	    imageDescription.setText(ActivityHub.imageDescriptions[position]);
	    
	    return view;
	}
}
