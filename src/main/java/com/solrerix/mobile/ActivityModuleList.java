/*
 * Lists one page at a time of records of the type given in the extras. Records are fetched by
 * parent and grandparent IDs, or by a stored filter for work orders. Refresh starts a paged fetch
 * whose result goes to data_received. That handler then fetches the type's field properties and
 * only then builds the list adapter, so two asynchronous steps run before rows appear. Records
 * survive configuration changes through onRetainNonConfigurationInstance, and a fetch interrupted
 * by onStop is restarted in onRestart. A tap opens the record in ActivityModuleAndChildren, the
 * add button opens ActivityModuleForm, and a long press offers delete. Each of these refreshes the
 * list when warranted.
 */
package com.solrerix.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.solrerix.Pixels;
import com.solrerix.concurrency.FetchTaskResult;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.mobile.DataPager.OnRefreshNeededListener;
import com.solrerix.rest.BusinessObjectFactory;
import com.solrerix.rest.DeleteResult;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.rest.FieldPropertyFactory;
import com.solrerix.rest.IPagedCollectionResultHandler;
import com.solrerix.rest.PagedBusinessFetchTask;
import com.solrerix.rest.PagedCollectionResult;
import com.solrerix.rest.work.CommentLightWeight;
import com.solrerix.rest.work.WorkOrder;
import com.solrerix.rest.work.WorkOrderFactory;

import java.util.ArrayList;

public class ActivityModuleList<T extends EditableBusinessBase> extends ActivityBase{

	@Inject BusinessObjectFactory _businessObjectFactory;
	@Inject WorkOrderFactory _workOrderFactory;
	@Inject Pixels _pixelHelper;
	@Inject FieldPropertyFactory _fieldPropertyFactory;
	@Inject ModuleTabEventHelper _moduleTabEventHelper;
	@Inject IPreferenceRepository _preferences;
	
	/**
	 * Both IDs stay null when their extras are absent, and null values are simply not forwarded to
	 * the activities this list starts.
	 */
	private Integer _grandparentRecordID;
	private Integer _parentRecordID;
	
	private Class<T> _parentType;
	private Class<T> _type;
	/**
	 * Used only when the type is WorkOrder; for other types it is read but ignored.
	 */
	private Integer _filterID;
	
	/**
	 * Null until a fetch succeeds or retained state is restored; onActivityResult treats null as
	 * "never loaded" and refreshes.
	 */
	private ArrayList<T> _records;
	
	private DataPager _pager;
	private ProgressBar _loadingIndicator;
	private TextView _noRecords;
	private ListView _listView;

	private PagedBusinessFetchTask<T> _asyncTask;
	private boolean _refreshOnRestart; // onStop cancelled a fetch that had not finished

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modulelist);
		
		Bundle extras = getIntent().getExtras();
		_type = (Class<T>) extras.get("type");
		_parentType = (Class<T>) extras.get("parentType");
		
		if(extras.containsKey("filterID")){
			_filterID = extras.getInt("filterID");
		}
		
		if(extras.containsKey("parentID")){
			_parentRecordID = extras.getInt("parentID");	
		}
		
		if(extras.containsKey("grandparentID")){
			_grandparentRecordID = extras.getInt("grandparentID");	
		}

		
		ImageView btnAdd = (ImageView) findViewById(R.id.module_add);
		ImageView refresh = (ImageView) findViewById(R.id.module_refresh);

		_listView = (ListView) findViewById(R.id.module_dataList);
		_pager = (DataPager) findViewById(R.id.module_dataPager);
		_noRecords = (TextView) findViewById(R.id.module_noData);
		_loadingIndicator = (ProgressBar) findViewById(R.id.module_loading);
		// The indicator is made visible by Refresh and by delete, and hidden by the result
		// handlers.
		_loadingIndicator.setVisibility(View.INVISIBLE);
		
		_noRecords.setText("No Records");
		
		_pixelHelper.scaleImage(this, R.drawable.record_add_32, btnAdd);
		_pixelHelper.scaleImage(this, R.drawable.refresh_2_32, refresh);
		
		refresh.setOnClickListener(refresh_click);
		btnAdd.setOnClickListener(addButton_click);
		_listView.setOnItemClickListener(list_itemClicked);
		_pager.setOnRefreshNeededListener(pager_RefreshNeeded);
		
		// The delete context menu is registered for every type except WorkOrder and
		// CommentLightWeight, so those two cannot be deleted from this list.
		if(_type != WorkOrder.class && _type != CommentLightWeight.class){
			registerForContextMenu(_listView);
		}
		
		ReadState();
	}

	OnRefreshNeededListener pager_RefreshNeeded = new OnRefreshNeededListener(){

		@Override
		public void onRefreshNeeded(DataPager pager) {
			Refresh();
		}

	};
	
	private void ReadState(){
		
		// Returns the object built by onRetainNonConfigurationInstance when the activity is
		// recreated for a configuration change, and null on a fresh start.
		PreviousState state = (PreviousState) this.getLastNonConfigurationInstance();
		
		if(state == null || state.items == null){
			Refresh();
		} else {
			_records = state.items;
			// The label is set from the retained records at once, but rows only appear after the
			// field properties arrive; this path never shows the loading indicator.
			UpdateNoRecordsLabel();	
			
			_fieldPropertyFactory.GetForAsync(_type, new IFetchTaskResultHandler<ArrayList<FieldProperty>>(){
				@Override
				public void resultReceived(FetchTaskResult<ArrayList<FieldProperty>> fieldsResult) {
					if (fieldsResult.Error != null){
						HelperMethods.LongToastShow(getApplicationContext(), fieldsResult.Error.getMessage());
					}
					else{
						_listView.setAdapter(new ListAdapter<T>(ActivityModuleList.this, _records, fieldsResult.Value));
					}
				}
			});
		}
		
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		PreviousState state = new PreviousState();
		// Only the record list is carried over. If no fetch had completed, it is null and
		// ReadState fetches again.
		state.items = _records;
		return state;
	}
	
	private class PreviousState{
		public ArrayList<T> items;
	}
	
	View.OnClickListener refresh_click = new View.OnClickListener() {
		public void onClick(View v) {
			Refresh();
			}
	};
	
	View.OnClickListener addButton_click = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(ActivityModuleList.this, ActivityModuleForm.class);
			intent.putExtra("type", _type);
			if(_parentRecordID != null){
				intent.putExtra("parentID", _parentRecordID);	
			}
			if(_grandparentRecordID != null){
				intent.putExtra("grandparentID", _grandparentRecordID);	
			}
			// Request code 0 is not inspected; onActivityResult refreshes on RESULT_OK, for
			// example after a save.
			startActivityForResult(intent, 0);
		} 
	};
	
	OnItemClickListener list_itemClicked = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListAdapter<T> adapter = (ListAdapter<T>) parent.getAdapter();
			// The tapped position indexes the current adapter's _items.
			T dataSource = adapter._items.get(position);
			Intent intent = new Intent(ActivityModuleList.this, ActivityModuleAndChildren.class);
			// The record's auto number becomes recordID. grandparentID is not read by
			// ActivityModuleAndChildren itself, but it reaches the form tab with the rest of the
			// extras.
			intent.putExtra("recordID", dataSource.getAutoNumber()); 
			if(_parentRecordID != null){
				intent.putExtra("parentID", _parentRecordID);	
			}
			if(_grandparentRecordID != null){
				intent.putExtra("grandparentID", _grandparentRecordID);	
			}
			intent.putExtra("type", _type);
			startActivityForResult(intent, 0);
		}
	};	
	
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
				String URL;
				// The help topic is chosen by type: work orders get their own page, and every
				// other type shares one.
				if(_type.equals(WorkOrder.class)){
					URL = "http://help.vendor.example/webhelp/mobile/android/mobilework/v13/onphone/index.html#28040.htm";
				}
				else{
					URL = "http://help.vendor.example/webhelp/mobile/android/mobilework/v13/onphone/index.html#29241.htm";
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
				startActivity(browserIntent);
				break;
		}
		return true;
	}

	@Override
	public void onStop() {

		if(_asyncTask != null){
			_refreshOnRestart = _asyncTask.cancel(true);
		}
		
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Refreshes only when onStop interrupted a fetch; a completed fetch leaves the retained
		// list as it is.
		if(_refreshOnRestart){
			Refresh();
		}
	}
	
	private void Refresh() {
		
		// Any earlier fetch is cancelled first, so _asyncTask always refers to the most recent
		// request.
		if(_asyncTask != null){
			_asyncTask.cancel(true);
		}
		
		_loadingIndicator.setVisibility(View.VISIBLE);

		// A work-order list with a filter saves that filter as "LastFilterID" and fetches through
		// the work-order factory. Every other case fetches by parent and grandparent IDs, which
		// may be null.
		if (_type.equals(WorkOrder.class) && _filterID != null) {
			_preferences.setStoredValue("LastFilterID", _filterID.toString());
			
			// The casts through raw types bridge the WorkOrder-typed factory and handler to the
			// generic T, which is only known to be WorkOrder at run time.
			_asyncTask = (PagedBusinessFetchTask<T>) (PagedBusinessFetchTask) _workOrderFactory.GetAsync(_pager, _filterID, 
					(IPagedCollectionResultHandler<WorkOrder>) (IPagedCollectionResultHandler) data_received);
			
		} else {
			_asyncTask = _businessObjectFactory.GetAsync(_parentRecordID, _grandparentRecordID, _type, _pager, data_received);
		}
	}
	
	IPagedCollectionResultHandler<T> data_received = new IPagedCollectionResultHandler<T>(){

		@Override
		public void resultReceived(PagedCollectionResult<T> dataResult) {
			if (dataResult.Error != null){
				HelperMethods.LongToastShow(getApplicationContext(), dataResult.Error.getMessage());
				_loadingIndicator.setVisibility(View.INVISIBLE);
			}
			else{
				
				// The pager's page count is derived from the total record count, not from the size
				// of this page.
				_pager.setMaxPagesVia(dataResult.TotalCount);
				_records = dataResult.Items;
				// If the field-property lookup fails, the new records are already stored in
				// _records but the list keeps its previous adapter.
				_fieldPropertyFactory.GetForAsync(_type, new IFetchTaskResultHandler<ArrayList<FieldProperty>>(){

					@Override
					public void resultReceived(FetchTaskResult<ArrayList<FieldProperty>> fieldsResult) {
						if (fieldsResult.Error != null){
							HelperMethods.LongToastShow(getApplicationContext(), fieldsResult.Error.getMessage());
							_loadingIndicator.setVisibility(View.INVISIBLE);
						}
						else{
							_listView.setAdapter(new ListAdapter<T>(ActivityModuleList.this, _records, fieldsResult.Value));
							_loadingIndicator.setVisibility(View.INVISIBLE);
							// The label is updated only after the adapter is replaced, so it
							// matches the rows shown.
							UpdateNoRecordsLabel();	
							}
							
						}
			});
								
			}
		}
	};
	
	private void UpdateNoRecordsLabel(){
		// Assumes _records is non-null; both callers set it before calling.
		if(_records.size() > 0){
			_noRecords.setVisibility(View.GONE);
		} else {
			_noRecords.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.moduleitem, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		boolean handled = true;
		AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		ListAdapter<T> adapter = (ListAdapter<T>) _listView.getAdapter();
		
		switch(item.getItemId()){
			case R.id.deleteItem:
				_loadingIndicator.setVisibility(View.VISIBLE);
				
				// The long-pressed row's position indexes the adapter's items; the delete runs
				// asynchronously and delete_resultsReceived hides the indicator.
				T itemToApply = adapter._items.get(info.position);
				itemToApply.DeleteAsync(delete_resultsReceived);
			break;
			case R.id.cancelItem:
			// Cancel just closes the menu and reports the item as handled.
			break;
			default:
				handled = super.onContextItemSelected(item); 
		}
		return handled;
	}
	
	IFetchTaskResultHandler<DeleteResult> delete_resultsReceived = new IFetchTaskResultHandler<DeleteResult>(){

		@Override
		public void resultReceived(FetchTaskResult<DeleteResult> results) {
			_loadingIndicator.setVisibility(View.INVISIBLE);
			if(results.Error != null){
				HelperMethods.LongToastShow(ActivityModuleList.this, results.Error.getMessage());
			} else if(results.Value.Success){
				HelperMethods.LongToastShow(ActivityModuleList.this, "Item Deleted");
				Refresh();
			} else {
				HelperMethods.LongToastShow(ActivityModuleList.this, results.Value.Description);
			}
		}

	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes when the started activity returned RESULT_OK, or when the list never loaded;
		// any other result keeps the current rows.
		if(resultCode == RESULT_OK || _records == null){
			Refresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Non-work-order lists fire an event instead of closing, which lets a hosting
		// ActivityModuleAndChildren switch to its form tab. Work-order lists keep the default back
		// behavior.
		if(_type != WorkOrder.class) {
			BackPressedOnModuleListEventArgs args = new BackPressedOnModuleListEventArgs(this);
			args.ModuleType= _type;
			_moduleTabEventHelper.fireMyEvent(args);
		} else {
			super.onBackPressed();
		}
	}
	
	
}
