package com.solrerix.mobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.google.inject.Inject;
import com.solrerix.rest.IPagedCollectionResultHandler;
import com.solrerix.rest.ModuleFilter;
import com.solrerix.rest.PagedBusinessFetchTask;
import com.solrerix.rest.PagedCollectionResult;
import com.solrerix.rest.work.ModuleFilterFactory;
import com.solrerix.rest.work.WorkOrder;

import java.util.ArrayList;

public class ActivityFilterList extends ActivityBase
{
	/**
	 * Carries the fetched filters across a configuration change so the activity doesn't fetch
	 * again.
	 */
	private class PreviousState
	{
		public ArrayList<ModuleFilter> Filters;
	}
	
	
	private ProgressDialog _ProgressDialog;

	
	@Inject ModuleFilterFactory _filterFactory;
	private PagedBusinessFetchTask<ModuleFilter> _asyncTask; // internal variable for the async task of pulling off an async service
	private boolean _refreshOnRestart; // onStop cancelled a fetch that had not finished

	private ArrayList<ModuleFilter> _filters;

	private ListView _listView;
	private CheckBox _myFiltersCheckBox;
	private DataPager _pager;

	// when the my filter check box changes state, we need to repull the filters
	CheckBox.OnCheckedChangeListener showOnlyMine_checkChanged = new CheckBox.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Goes back to page 1 because the filter set changed and the old page may be past the
			// new end.
			_pager.setPageNumber(1);
			Refresh();
		}
	};

	// when someone taps the pager, we need to do a new fetch / bind
	DataPager.OnRefreshNeededListener pager_RefreshNeeded = new DataPager.OnRefreshNeededListener()
	{
		@Override
		public void onRefreshNeeded(DataPager source) {
			Refresh();
		}
	};

	// when someone taps an item in the list
	AdapterView.OnItemClickListener list_itemClicked = new AdapterView.OnItemClickListener()
	{
		@Override
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListAdapter<ModuleFilter> adapter = (ListAdapter<ModuleFilter>) parent.getAdapter();
			// The position indexes the adapter's own item list, which is the list last passed to
			// Bind.
			ModuleFilter dataSource = adapter._items.get(position);
			LaunchWork(dataSource.getKeyID());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filterlist);

		// map our controls to the view
		_myFiltersCheckBox = (CheckBox) this.findViewById(R.id.moduleFilters_MyFiltersCheckbox);
		_pager = (DataPager) this.findViewById(R.id.moduleFilters_dataPager);
		_listView = (ListView) this.findViewById(R.id.moduleFilters_list);

		// retrieve the user's preference for fetching all filters or just the active user's
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null)
			this._myFiltersCheckBox.setChecked(!extras.getBoolean("fetchAll"));

		// load the page data
		PreviousState state = (PreviousState) this.getLastNonConfigurationInstance();

		// A retained state whose Filters is null, for example when recreated before a fetch
		// finished, fetches again.
		if (state == null || state.Filters == null) {

			this.Refresh();

		} else {
			_filters = state.Filters;
			Bind(state.Filters);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are attached here, after onCreate has set the checkbox, so restoring its state
		// does not start a second refresh.
		_myFiltersCheckBox.setOnCheckedChangeListener(showOnlyMine_checkChanged);
		_pager.setOnRefreshNeededListener(pager_RefreshNeeded);
		_listView.setOnItemClickListener(list_itemClicked);
	}

	private void LaunchWork(int filterID) {
		Intent intent = new Intent(ActivityFilterList.this, ActivityModuleList.class);
		// -1 means no filter, and the extra is left out.
		if (filterID != -1) {
			intent.putExtra("filterID", filterID);
		}
		intent.putExtra("type", WorkOrder.class);
		// Request code 0. ActivityBase handles the result when the user returns to the hub.
		ActivityFilterList.this.startActivityForResult(intent, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.dataentry_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.dataentrymenu_itemToHub:
			this.returnToHub();
			break;
		case R.id.dataentrymenu_itemHelp:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.vendor.example/webhelp/mobile/android/mobilework/v13/onphone/index.html#28037.htm"));
			startActivity(browserIntent);
			break;
		}
		// Returns true even for items not handled above.
		return true;
	}

	@Override
	public void onStop() {
		// cancel any pending fetch when the activity stops, and close its dialog; onRestart fetches again
		if (this._asyncTask != null)
			this._refreshOnRestart = this._asyncTask.cancel(true);
		if (this._refreshOnRestart)
			this._ProgressDialog.dismiss();

		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		if (this._refreshOnRestart)
			this.Refresh();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		PreviousState state = new PreviousState();
		state.Filters = _filters;
		return state;
	}

	// refresh.
	private void Refresh() {
		// Cancels any earlier fetch and closes its dialog so only one dialog is ever showing.
		if (_asyncTask != null) {
			_asyncTask.cancel(true);
			if (_ProgressDialog != null && _ProgressDialog.isShowing())
				_ProgressDialog.dismiss();
		}

		_ProgressDialog = ProgressDialog.show(this, "Please wait.", "Fetching " + "Filters" + "...", true);

		_asyncTask = _filterFactory.GetAsync(this._myFiltersCheckBox.isChecked(), this._pager, new IPagedCollectionResultHandler<ModuleFilter>()
		{
			@Override
			public void resultReceived(PagedCollectionResult<ModuleFilter> result) {
				if (result.Error != null) {
					HelperMethods.LongToastShow(getApplicationContext(), result.Error.getMessage());
					_ProgressDialog.dismiss();
				} else {
					// The page count comes from the total count, not from the number of items on
					// this page.
					_pager.setMaxPagesVia(result.TotalCount);
					_filters = result.Items;
					Bind(_filters);
					_ProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * A new adapter is made on every bind. The null third argument is passed as-is.
	 */
	private void Bind(ArrayList<ModuleFilter> data) {
		this._listView.setAdapter(new ListAdapter<ModuleFilter>(ActivityFilterList.this, data, null));
	}
}
