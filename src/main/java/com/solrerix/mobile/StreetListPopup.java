/*
 * Shows a dialog listing street names a page at a time, filtered by text typed into it, and passes
 * the tapped street to an optional handler before closing. The static Show builds the popup, whose
 * constructor injects dependencies, wires the views and starts the first fetch, and then displays
 * the dialog. Filter edits go back to page one, and pager events refetch. Each fetch cancels the
 * one before it, so only the latest task is kept. Results either toast an error or replace the
 * list adapter and the pager's page count.
 */
package com.solrerix.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.inject.Inject;
import com.solrerix.rest.IPagedCollectionResultHandler;
import com.solrerix.rest.PagedBusinessFetchTask;
import com.solrerix.rest.PagedCollectionResult;
import com.solrerix.rest.StreetName;
import com.solrerix.rest.StreetNameFactory;

import roboguice.inject.InjectorProvider;

public class StreetListPopup {

	ListView _list;
	DataPager _dataPager;
	EditText _filter;
	View _rootLayout;		// The view that is displayed in the popup.
	ProgressBar _loading;
	
	AlertDialog _alertDialog;
	
	StreetName _selectedItem;
	Context _context;
	/**
	 * Optional; when null, a tap still closes the dialog.
	 */
	IStreetListPopupSelectionHandler _handler;
	
	public void setOnSelectionHandler(IStreetListPopupSelectionHandler handler) {
		_handler = handler;
	}
	
	@Inject StreetNameFactory _streetNameFactory;
	
	/**
	 * The context must implement InjectorProvider, or the cast below throws.
	 */
	private StreetListPopup(Context context) {
		_context = context;
		((InjectorProvider)context).getInjector().injectMembers(this);
		// Injection must finish first because Refresh calls the injected factory; the fetch starts
		// before the dialog is shown.
		Initialize();
		Refresh();
	}
	

	private void Initialize() {
		// Inflated with a null parent; setView in Show attaches it to the dialog.
		_rootLayout = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_streetlookup, null);
		
		// Get all the references to the XML items.
		_list = (ListView)_rootLayout.findViewById(R.id.streetlookup_list);
		_dataPager = (DataPager)_rootLayout.findViewById(R.id.streetlookup_dataPager);
		_filter = (EditText)_rootLayout.findViewById(R.id.streetlookup_filter);
		_loading = (ProgressBar)_rootLayout.findViewById(R.id.streetlookup_loading);
		
		_dataPager.setOnRefreshNeededListener(pager_RefreshNeeded);
		_filter.addTextChangedListener(_filter_textChanged);
		_list.setOnItemClickListener(list_itemClicked);

		_loading.setVisibility(View.VISIBLE);
		
		_filter.setSingleLine();
	}
	
	/**
	 * Builds a new dialog on each call and keeps only the latest in _alertDialog, which the item
	 * click dismisses.
	 */
	private void Show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setView(_rootLayout);
		_alertDialog = builder.create();
		
		_alertDialog.show();
	}
	
	// Data Loading
	
	private void RefreshAndGoBackToPageOne() {
		// Calls Refresh directly only when already on page one; otherwise it only moves the pager
		// back to page one.
		if (_dataPager.getPageNumber() != 1)
			_dataPager.setPageNumber(1);
		else
			Refresh();
	}

	
	/**
	 * Holds the most recent fetch so the next Refresh can cancel it; cancel(true) allows a running
	 * fetch to be interrupted.
	 */
	PagedBusinessFetchTask<StreetName> _task;
	private void Refresh() {
		_loading.setVisibility(View.VISIBLE);
		
		// Cancel any existing task.
		if (_task != null)
			_task.cancel(true);
		
		_rootLayout.setEnabled(false);
		
		// Sends the pager and the current filter text; the results arrive in popup_DataReceived.
		_task = _streetNameFactory.GetAsync(_dataPager, _filter.getText().toString(), popup_DataReceived);
	}
	
	//List item click event
	AdapterView.OnItemClickListener list_itemClicked = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListAdapter<StreetName> adapter = (ListAdapter<StreetName>) parent.getAdapter();
			// The position indexes straight into the adapter's item list, so it relies on the
			// adapter set in popup_DataReceived being the one on screen.
			_selectedItem = adapter._items.get(position); 
			
			//Send this back to the implementor and close the popup.
			if (_handler != null)
				_handler.ItemSelected(_selectedItem);
			
			_alertDialog.dismiss();
		}
	};
	
	//Pager needs to refresh, typically (page count was changed)
	DataPager.OnRefreshNeededListener pager_RefreshNeeded = new DataPager.OnRefreshNeededListener() {
		public void onRefreshNeeded(DataPager pager) {
			Refresh();
		}
	};
	
	// Data received event
	IPagedCollectionResultHandler<StreetName> popup_DataReceived = new IPagedCollectionResultHandler<StreetName>() {
		public void resultReceived(PagedCollectionResult<StreetName> result) {
			_loading.setVisibility(View.INVISIBLE);
			
			// On error, the previous list and page count stay as they were, and only the spinner
			// is hidden.
			if (result.Error != null) {
				HelperMethods.LongToastShow(_context, result.Error.getMessage());
				return;
			}
			
			// The page count comes from the total match count, not from the number of items on
			// this page.
			_dataPager.setMaxPagesVia(result.TotalCount);
			
			// Each successful fetch replaces the old adapter with a new one; no field properties
			// are passed.
			_list.setAdapter(new ListAdapter<StreetName>(_context, result.Items, null)); 
			
		}
	};
	
	
	//Search text changed event
	TextWatcher _filter_textChanged = new TextWatcher() {
	    public void afterTextChanged(Editable s) {
	    	// Runs after every edit, so each keystroke starts a new fetch and cancels the one in
	    	// flight.
	    	RefreshAndGoBackToPageOne();
	    }
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }
	};
	
	//   Show
	public static StreetListPopup Show(Context context) {
		
		StreetListPopup popup = new StreetListPopup(context);
		popup.Show();
		
		return popup;
	}
	
}
