package com.solrerix.mobile.gis;

import android.os.Bundle;
import android.widget.ListView;

import com.solrerix.mobile.ListAdapter;
import com.solrerix.mobile.gis.business.MapDetails;

import java.util.ArrayList;

import roboguice.activity.RoboActivity;

/**
 * Shows label and value rows for a map. The values arrive in the "list_mapdetails" extra.
 */
public class ActivityMapDetails extends RoboActivity {

	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set the title of this activity
		this.setTitle("Map Details");
		
		ArrayList<String> listMapValues = new ArrayList<String>();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			listMapValues = extras.getStringArrayList("list_mapdetails");
		}
			
		// Fill in the list of map detail names manually to show on the grid.
		ArrayList<String> listMapNames = new ArrayList<String>();
		listMapNames.add("Map Setup Name");
		listMapNames.add("Spatial Reference WKID");
		listMapNames.add("Operational Spatial Reference WKID");

		// Build the MapDetails array
		ArrayList<MapDetails> mapDetails = new ArrayList<MapDetails>();
		
		// Values are paired with labels by position, so they must arrive in the label order above.
		// More than three values throws IndexOutOfBoundsException; fewer values just show fewer
		// rows.
		for ( int index = 0; index < listMapValues.size(); index++ ) {
			MapDetails detail = new MapDetails();
			detail.name = listMapNames.get(index);
			detail.value = listMapValues.get(index);
			mapDetails.add(detail);
		}
		
		// Generate the view for the activity
		ListView listDetails = new ListView(this);
		listDetails.setAdapter(new ListAdapter(this, mapDetails, null));
		setContentView(listDetails);
	}
}
