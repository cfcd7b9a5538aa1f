/*
 * Shows a dialog listing generic assets of one category, loaded page by page from the lookup
 * factory and narrowed by a filter box. The static Show creates the popup; its constructor
 * inflates the views and starts the first load before the dialog appears. Editing the filter sends
 * the list back to page one, and the DataPager's refresh-needed listener calls Refresh. Refresh
 * cancels any running fetch before starting another. Tapping a row passes that asset to the
 * selection handler, if one is set, and closes the dialog.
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

import com.solrerix.IActionT;
import com.solrerix.rest.IPagedCollectionResultHandler;
import com.solrerix.rest.PagedBusinessFetchTask;
import com.solrerix.rest.PagedCollectionResult;
import com.solrerix.rest.work.GenericAssetLookup;
import com.solrerix.rest.work.GenericAssetLookupFactory;

public class GenericAssetListPopup
{
	/**
	 * Set after Show has returned. A tap that comes before a handler is set closes the dialog
	 * without reporting the item.
	 */
	public void setOnSelectionHandler(IActionT<GenericAssetLookup> handler)
	{
		_handler = handler;
	}
	
	private String _categoryCode;
	private GenericAssetListPopup(Context context, String categoryCode, GenericAssetLookupFactory genericAssetLookupFactory)
	{
		_context = context;
		_categoryCode = categoryCode;
		_genericAssetLookupFactory = genericAssetLookupFactory;
		Initialize();
		Refresh();
	}
	
	Context _context;
	AlertDialog _alertDialog;
	View _rootLayout;
	ListView _list;
	DataPager _dataPager;
	EditText _filter;
	ProgressBar _loading;
	
	IActionT<GenericAssetLookup> _handler;
	
	
	
	private void Initialize()
	{
		LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the dialog builder attaches it in Show.
		_rootLayout = inflater.inflate(R.layout.dialog_genericassetlookup	, null);		
		_list = (ListView)_rootLayout.findViewById(R.id.assetlookup_list);
		_dataPager = (DataPager)_rootLayout.findViewById(R.id.assetlookup_dataPager);
		_filter = (EditText)_rootLayout.findViewById(R.id.assetlookup_filter);
		_loading = (ProgressBar)_rootLayout.findViewById(R.id.assetlookup_loading);
		

		_dataPager.setOnRefreshNeededListener(pager_RefreshNeeded);
		_filter.addTextChangedListener(_filter_textChanged);
		_list.setOnItemClickListener(list_itemClicked);
		
        // The spinner starts visible because the constructor calls Refresh right after Initialize.
        _loading.setVisibility(View.VISIBLE);
        _filter.setSingleLine();
	}
	
	private void Show()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);	
        builder.setView(_rootLayout);      
        _alertDialog = builder.create();
        _alertDialog.show();
        
	}

	
	private void RefreshAndGoBackToPageOne()
	{
		if (_dataPager.getPageNumber() != 1)
			_dataPager.setPageNumber(1);
		else
			Refresh();
	}
		
	
	GenericAssetLookup _selectedItem;
	AdapterView.OnItemClickListener list_itemClicked = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Items come from the ListAdapter set in popup_DataReceived, so position indexes the
			// items of the current page.
			ListAdapter<GenericAssetLookup> adapter = (ListAdapter<GenericAssetLookup>) parent.getAdapter();	
			_selectedItem = adapter._items.get(position);
			
			if (_handler != null)
				_handler.Do(_selectedItem);
			
			_alertDialog.dismiss();
		}
	};
	TextWatcher _filter_textChanged = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}
		
		@Override
		public void afterTextChanged(Editable s) { RefreshAndGoBackToPageOne(); }
	};
	DataPager.OnRefreshNeededListener pager_RefreshNeeded = new DataPager.OnRefreshNeededListener() {
		
		@Override
		public void onRefreshNeeded(DataPager pager) { Refresh(); }
	};
	
	PagedBusinessFetchTask<GenericAssetLookup> _task; 
	GenericAssetLookupFactory _genericAssetLookupFactory;
	
	/**
	 * Cancels any earlier task, disables the root, then passes the category, the current filter
	 * text and the pager to the factory; popup_DataReceived receives the page.
	 */
	private void Refresh()
	{
		_loading.setVisibility(View.VISIBLE);
		if(_task != null)
			_task.cancel(true);
		_rootLayout.setEnabled(false);
		_task = _genericAssetLookupFactory.GetAsync(_categoryCode, _filter.getText().toString(), _dataPager, popup_DataReceived);
	}
	
	IPagedCollectionResultHandler<GenericAssetLookup> popup_DataReceived = 
			new IPagedCollectionResultHandler<GenericAssetLookup>()
	{
		
		@Override
		public void resultReceived(PagedCollectionResult<GenericAssetLookup> result) 
		{
			// The spinner is hidden on both outcomes. On error, the list keeps its previous
			// contents and only a toast is shown.
			_loading.setVisibility(View.INVISIBLE);
			if (result.Error != null)
				HelperMethods.LongToastShow(_context,result.Error.getMessage());
			else
			{					
				// The total count sets the pager's page limit, and the list is replaced with just
				// this page's items.
				_dataPager.setMaxPagesVia(result.TotalCount);								
				_list.setAdapter(new ListAdapter<GenericAssetLookup>(_context, result.Items, null));
			}
		}
	};
	
	
	/**
	 * The only way to create the popup, since the constructor is private. It returns the popup so
	 * the caller can set a selection handler.
	 */
	public static GenericAssetListPopup Show(final Context context, String categoryCode, GenericAssetLookupFactory genericAssetLookupFactory) 
	{		
		GenericAssetListPopup assetListPopup = new GenericAssetListPopup(context, categoryCode, genericAssetLookupFactory);
		assetListPopup.Show();	
		return assetListPopup;
	}	
}
