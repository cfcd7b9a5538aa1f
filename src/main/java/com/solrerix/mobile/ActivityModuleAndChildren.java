/*
 * Hosts one record as a set of tabs. The first tab shows the record's form, and one more tab is
 * added for each child type enabled on the current REST client, each listing this record's
 * children. A back press on a child list reaches this activity through ModuleTabEventHelper and
 * switches to the form tab. The listener is registered only between onResume and onPause. A
 * return-to-hub result from any tab's child activity finishes this activity with the same result,
 * so the request travels up the stack.
 */
package com.solrerix.mobile;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.google.inject.Inject;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.ICurrentRESTClientProvider;
import com.solrerix.rest.MetaData;
import com.solrerix.rest.ModuleMetaData;
import com.solrerix.rest.RESTClient;

import java.util.List;
import java.util.Map;

import roboguice.activity.RoboTabActivity;

public class ActivityModuleAndChildren extends RoboTabActivity{

	Resources _resources;
	
	@Inject ICurrentRESTClientProvider _currentRestClientProvider;
	@Inject MetaData _metaData;
	@Inject ModuleTabEventHelper _moduleTabEventHelper;
	
	Class<? extends EditableBusinessBase> _type = null;
	TabHost _tabHost = null;
	int _recordID = -1;
	Integer _parentID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moduledetails);
		
		_resources = getResources();
		_tabHost = getTabHost();
		
		Bundle extras = getIntent().getExtras();
		// The type and recordID extras are read without checks; parentID is optional and stays
		// null when absent, which later leaves grandparentID out of the child tabs.
		_type = (Class<? extends EditableBusinessBase>) extras.get("type");
		// Bundle.getInt yields 0 for a missing key, so the -1 field default is always replaced
		// here.
		_recordID = extras.getInt("recordID");
		
		if(extras.containsKey("parentID")){
			_parentID = extras.getInt("parentID");	
		}
		
		Intent intent = new Intent().setClass(this, ActivityModuleForm.class);
		// The form tab receives all of this activity's extras, so it sees the same type, recordID
		// and parentID.
		intent.putExtras(getIntent().getExtras());
		TabSpec spec = _tabHost.newTabSpec("InputFormActivity").
			      setIndicator(_metaData.GetFor(_type, ModuleMetaData.class).getUserFriendlyName(),_resources.getDrawable(R.drawable.tab_module)).
			      setContent(intent);
		
		_tabHost.addTab(spec);
		
		// Child tabs are added after the form tab, which keeps the form at index 0, the tab the
		// back-press listener selects.
		AddTabsForChildren();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dataentry_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			case R.id.dataentrymenu_itemToHub:
				returnToHub();
				break;
			case R.id.dataentrymenu_itemHelp:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.vendor.example/webhelp/mobile/android/mobilework/v13/onphone/index.html#28041.htm"));
				startActivity(browserIntent);
				break;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
		super.onActivityResult(requestCode, resultCode, Data);
		// 1000 is the result code asking the activity stack to return to the hub
		if(resultCode == ActivityHub.RETURN_TO_HUB_RESULT){
			returnToHub();
		}
	}
	
	/**
	 * When this activity is embedded in another activity (getParent non-null), the result is set
	 * on that enclosing activity instead of on itself before finishing.
	 */
	protected void returnToHub()
	{
		// If we're the root there will be no parent
		if (getParent() == null)
		{
			setResult(ActivityHub.RETURN_TO_HUB_RESULT);
		}
		else
		{
			getParent().setResult(ActivityHub.RETURN_TO_HUB_RESULT);
		}

		finish();
	}

	private void AddTabsForChildren(){
		
		RESTClient client =_currentRestClientProvider.GetCurrentRESTClient();
		// Maps each module class to whether it is enabled for the current client.
		Map<Class<? extends EditableBusinessBase>, Boolean> modulesEnableStates = client.getSelectModules();
		List<Class<? extends EditableBusinessBase>> childTypes = _metaData.GetFor(_type, ModuleMetaData.class).getChildTypes();
		
		for(Class<? extends EditableBusinessBase> type: childTypes){
			// Only child types whose enabled flag is true get a tab, in the order returned by
			// getChildTypes.
			if(modulesEnableStates.get(type)) {
				AddTabFor(type);
			}
		}
		
	}
	
	private void AddTabFor(Class<? extends EditableBusinessBase> type){
		
		Intent intent = new Intent().setClass(this, ActivityModuleList.class);
		intent.putExtra("type", type);
		// The hierarchy shifts down one level: this record becomes the list's parent, this
		// record's parent becomes its grandparent, and this activity's type becomes its
		// parentType.
		intent.putExtra("parentID", _recordID); 
		intent.putExtra("parentType", _type); 
		
		if(_parentID != null){
			intent.putExtra("grandparentID", _parentID);
		}
		
		String userFeindlyName = _metaData.GetFor(type, ModuleMetaData.class).getUserFriendlyNameAsPlural();
		
		// The plural friendly name serves as both the tab tag and its label.
		TabSpec spec = _tabHost.newTabSpec(userFeindlyName).
			      setIndicator(userFeindlyName, _resources.getDrawable(R.drawable.tab_module)).
			      setContent(intent);
		
		_tabHost.addTab(spec);
		
	}
	
	BackPressedOnModuleListEventListener _backPressedOnModuleListEventListener = new BackPressedOnModuleListEventListener(){

		@Override
		public void BackPressed(BackPressedOnModuleListEventArgs evt) {
			// Index 0 is the form tab added first in onCreate.
			_tabHost.setCurrentTab(0);
		}
		
	};
	
	@Override
	protected void onResume() {
		// Registering on resume and removing on pause limits tab switching to the activity
		// currently in the foreground.
		_moduleTabEventHelper.addMyEventListener(_backPressedOnModuleListEventListener);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		_moduleTabEventHelper.removeMyEventListener(_backPressedOnModuleListEventListener);
		super.onPause();
	}
}
