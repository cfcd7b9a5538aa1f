/*
 * Settings screen for choosing the map service, whether to use the default map, and the work order
 * search option, using the map names and default map name passed in by the opener. onCreate fills
 * the map list, loads stored values from MapSettings, records the starting map state and only then
 * attaches itself as change listener for all three preferences. onPreferenceChange saves each
 * change to MapSettings and, when the map shown would differ from the starting one, sets an OK
 * result with the "mapChanged" extra for the opener.
 */
package com.solrerix.mobile.gis;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.inject.Inject;
import com.solrerix.mobile.R;
import com.solrerix.mobile.gis.business.MapSettings;

import java.util.ArrayList;

import roboguice.activity.RoboPreferenceActivity;

public class ActivityMapSettings extends RoboPreferenceActivity implements Preference.OnPreferenceChangeListener {

    private ArrayList<String>   _listMaps = null;
    private String              _defaultMapName;
    
    private ListPreference      _mapPrefs = null;
    private ListPreference      _workOrderPrefs = null;
    private CheckBoxPreference  _defaultMapPrefs = null;
    /**
     * Checkbox state and map value as they stood at the end of onCreate; the baseline that later
     * changes are compared with.
     */
    private boolean             _originalIsDefaultMap = false;
    private String              _originalMapService;
    
    @Inject private MapSettings _settings;
	

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
    	boolean mapChanged = false;
    	String value;
    	if (pref instanceof CheckBoxPreference) {
    		boolean isDefaultMap = (Boolean)newValue;
    		// Checking the box disables the map list, since the default map is used instead.
    		_mapPrefs.setEnabled(!isDefaultMap);
    		_settings.setShouldUseDefaultMap(isDefaultMap);
    		
    		String selectedMapName = _mapPrefs.getValue();
    		if (selectedMapName == null) {
    			selectedMapName = "";
    		}
    		
    		// Only a toggle away from the starting state can change the map. For example, entering
    		// with the box checked and default "Base" puts "Base" in the list, so unchecking
    		// returns early with no change flagged; entering unchecked on "Parcels" and then
    		// checking it flags a change.
    		if (_originalIsDefaultMap != isDefaultMap) {
    			if (_defaultMapName.equals(selectedMapName)) {
					return true;
				}
    			mapChanged = true;
    			
    		}
    		
    		
    	} else if (pref instanceof ListPreference) {
    		if (pref.equals(_workOrderPrefs)) {
    			_settings.setSelectedWorkOrdersSearchOption(newValue.toString());
    			// Work order option changes never affect the map, so they return before the result
    			// is touched.
    			_workOrderPrefs.setValue(newValue.toString());
    			return true;
    		}
    		
    		if (pref.equals(_mapPrefs)) {
    			value = newValue.toString();
    			_settings.setSelectedMapService(value);
    			if (_originalIsDefaultMap && value.equals(_defaultMapName)) { //1.  Using default map
    				
    			} else if (_originalIsDefaultMap && value.equals(_defaultMapName)) {
    				
    			}else { 
    				_mapPrefs.setValue(value);
    				if (value == null && _originalMapService == null) {
    					mapChanged = false;
    				} else if (value != null && _originalMapService != null) {
						// Compared with the value on entry: starting on "Parcels", choosing
						// "Roads" flags a change and choosing "Parcels" again does not.
						if (value.equals(_originalMapService)) {
							mapChanged = false;
						} else { 
							mapChanged = true;
						}
    				}
    									
    				// With no map selected on entry the default map was shown, so any value other
    				// than the default map name sets mapChanged.
    				if (_originalMapService == null && !_defaultMapName.equals(value)) {
    					mapChanged = true;
    				} 
    			}
    			
    		}

    	}
    	// The result is only ever set, never cleared, so a change undone later in the same visit
    	// is still reported.
    	if (mapChanged) {
    		Intent data = new Intent();
    		data.putExtra("mapChanged", true);
    		setResult(Activity.RESULT_OK, data);
    	}
    	// Returning true lets the preference store the new value.
    	return true;
    }
    
	public boolean onCreateOptionsMenu(Menu menu){
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.settings_menu, menu);
    	return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item){
    	switch (item.getItemId()){
    	   case R.id.settingsmenu_itemHelp:
   				Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
   						Uri.parse("http://help.mapvendor.example/webhelp/mobile/android/mobilework/v13/onphone/index.html#29221.htm"));
   				startActivity(browserIntent);
   			break;
    	}
 	   // Every item is reported as handled, including ones the switch does not list.
 	   return true;
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set the title of this activity
        this.setTitle(R.string.titleSettings);
        
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.map_settings);
       
        Bundle extras = getIntent().getExtras();
        // All setup, including attaching the listeners, happens only when extras are present;
        // without them nothing here reacts to changes.
        if (extras != null) {
            _listMaps = extras.getStringArrayList("list_Maps");  // Get the map names sent from the parent activity.
            _defaultMapName = extras.getString("default_map");
            // Entries are filled before any value is set so the value chosen below is one of the
            // listed map names.
            setMapEntriesForListPrefs();
            _mapPrefs = (ListPreference) getPreferenceScreen().findPreference("listMapService");
            _workOrderPrefs = (ListPreference) getPreferenceScreen().findPreference("listWOSearchOptions");
            _defaultMapPrefs = (CheckBoxPreference) getPreferenceScreen().findPreference("chkBoxUseDefaultMap");
            
            _defaultMapPrefs.setChecked(_settings.getShouldUseDefaultMap());
            
            // With the default map in use the list shows the default name instead of the stored
            // selection.
            if (_defaultMapPrefs.isChecked()) {
            	_mapPrefs.setValue(_defaultMapName);
            } else {
            	_mapPrefs.setValue(_settings.getSelectedMapService());
            }
            
            _workOrderPrefs.setValue(_settings.getSelectedWorkOrderSearchValue());
            
            if (_defaultMapPrefs.isChecked()) {
            	_mapPrefs.setEnabled(false);
            }
            
            if (_workOrderPrefs.getValue() == null) {
    			_workOrderPrefs.setValue("Prefer Assets");				
    		}
            
            // Captured only after the list and checkbox hold their starting values, so
            // onPreferenceChange compares against what the user first saw.
            _originalIsDefaultMap = _defaultMapPrefs.isChecked();
            _originalMapService = _mapPrefs.getValue();
            
            if (_workOrderPrefs.getValue().equals("Prefer Assets")){
            	// Replaces the "Prefer Assets" fallback with the list's first entry value.
            	_workOrderPrefs.setValueIndex(0);
            }
            
            _mapPrefs.setOnPreferenceChangeListener(this);
            _workOrderPrefs.setOnPreferenceChangeListener(this);
            _defaultMapPrefs.setOnPreferenceChangeListener(this);
            
        }
    }
    
	private void setMapEntriesForListPrefs() {
		// The same names serve as labels and stored values, so a stored selection is a map name
		// and can be compared directly with _defaultMapName.
		String[] mapEntries = _listMaps.toArray(new String[_listMaps.size()]);
		ListPreference mapPref = (ListPreference)findPreference("listMapService");
		mapPref.setEntries(mapEntries);
		mapPref.setEntryValues(mapEntries);
    }
}
