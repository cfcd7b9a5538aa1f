/*
 * Shows a paged dialog of coded values for one property of a business type, which the user can
 * filter and sort, and passes the tapped value to an optional handler. Construction injects
 * factories and session state, wires the views and starts a fetch, and the static Show then
 * displays the dialog. Each Refresh cancels the previous task and picks the category-value or
 * coded-value factory from the property name. A successful page starts a second fetch of the
 * type's field properties. The pager's page count and the list adapter change only when both
 * fetches succeed.
 */
package com.solrerix.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.google.inject.Inject;
import com.solrerix.concurrency.FetchTaskResult;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.rest.FieldPropertyFactory;
import com.solrerix.rest.IPagedCollectionResultHandler;
import com.solrerix.rest.PagedBusinessFetchTask;
import com.solrerix.rest.PagedCollectionResult;
import com.solrerix.rest.work.CategoryCodedValue;
import com.solrerix.rest.work.CategoryCodedValueFactory;
import com.solrerix.rest.work.CodedValue;
import com.solrerix.rest.work.CodedValueFactory;

import java.util.ArrayList;

import roboguice.inject.InjectorProvider;

public class WorkFlowPopup {

	ListView _list;
	DataPager _dataPager;
	EditText _filter;
	RadioButton _orderByCode;
	View _rootLayout;		// The view that is displayed in the popup.
	ProgressBar _loading;
	
	AlertDialog _alertDialog;
	
	CodedValue _selectedItem;
	/**
	 * The business type whose coded values and field properties are fetched.
	 */
	Class<? extends EditableBusinessBase> _parentType;
	/**
	 * propertyName picks the factory in Refresh; categoryCode may be null.
	 */
	String _propertyName, _categoryCode;
	Context _context;
	IWorkFlowPopupSelectionHandler _handler;
	
	public void setOnSelectionHandler(IWorkFlowPopupSelectionHandler handler) {
		_handler = handler;
	}
	
	@Inject FieldPropertyFactory _fieldPropertyFactory;
	@Inject CodedValueFactory _codedValueFactory;
	@Inject CategoryCodedValueFactory _categoryCodedValueFactory;
	@Inject SessionVariables _sessionVariables;
	
	/**
	 * The context must implement InjectorProvider. Injection runs before Refresh because Refresh
	 * uses the injected factories and session variables.
	 */
	private WorkFlowPopup(Class<? extends EditableBusinessBase> parentType, Context context, String propertyName, String categoryCode) {
		_parentType = parentType;
		_context = context;
		_propertyName = propertyName;
		_categoryCode = categoryCode;
		((InjectorProvider)context).getInjector().injectMembers(this);
		Initialize();
		Refresh();
	}
	

	private void Initialize() {
		LayoutInflater inflater =  (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_rootLayout = inflater.inflate(R.layout.dialog_lookup, null);
		
		// Get all the references to the XML items.
		_list = (ListView)_rootLayout.findViewById(R.id.workflowlookup_list);
		_dataPager = (DataPager)_rootLayout.findViewById(R.id.workflowlookup_dataPager);
		_filter = (EditText)_rootLayout.findViewById(R.id.workflowlookup_filter);
		_orderByCode = (RadioButton)_rootLayout.findViewById(R.id.workflowlookup_sortByCode);
		_loading = (ProgressBar)_rootLayout.findViewById(R.id.workflowlookup_loading);

		_filter.setSingleLine();
		_dataPager.setOnRefreshNeededListener(pager_RefreshNeeded);
		_filter.addTextChangedListener(_filter_textChanged);
		// Wired after _orderByCode is looked up; Refresh reads its checked state to choose the
		// sort column.
		_orderByCode.setOnCheckedChangeListener(radioButton_changed); 
		_list.setOnItemClickListener(list_itemClicked);
		
		_loading.setVisibility(View.VISIBLE);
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
	 * A raw type so one field can hold the task from either factory; the next Refresh cancels
	 * whichever one is running.
	 */
	PagedBusinessFetchTask _task;
	private void Refresh() {
		_loading.setVisibility(View.VISIBLE);
		
		// Cancel any existing task.
		if (_task != null)
			_task.cancel(true);
		
		_rootLayout.setEnabled(false);
		
		// Determine sort column -- By Code or By Value
		String sortColumn = "TypeValue";
		// Sorting is by TypeValue unless the code radio button is checked; when it is checked, the
		// column sent is "CodeValue".
		if (_orderByCode.isChecked())
			sortColumn = "CodeValue";
		
		// propertyName must be non-null. "CategoryCode", in any letter case, loads category values
		// with no category filter. Every other property is filtered by the category code given to
		// Show, else by the session's active category code.
		if(_propertyName.equalsIgnoreCase("CategoryCode"))
			_task = _categoryCodedValueFactory.GetAsync(_parentType, _propertyName, _dataPager, sortColumn, _filter.getText().toString(), popup_CategoryDataReceived);
		else
			_task = _codedValueFactory.GetAsync(_parentType, _propertyName, _categoryCode != null ? _categoryCode : _sessionVariables.getActiveCategoryCode(), 
					_dataPager, sortColumn, _filter.getText().toString(), popup_DataReceived);
	}
	
	//List item click event
	AdapterView.OnItemClickListener list_itemClicked = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListAdapter<CodedValue> adapter = (ListAdapter<CodedValue>) parent.getAdapter();
			// The position indexes straight into the item list of the adapter set by whichever
			// result handler ran last.
			_selectedItem = adapter._items.get(position); 
			
			//Send this back to the implementor and close the popup.
			if (_handler != null)
				_handler.ItemSelected(_selectedItem);
			
			_alertDialog.dismiss();
		}
	};
	
	//Field display properties need fetched, typically (before they can display)
	IPagedCollectionResultHandler<CodedValue> popup_DataReceived = new IPagedCollectionResultHandler<CodedValue>() {
		public void resultReceived(final PagedCollectionResult<CodedValue> dataResult) {
			_loading.setVisibility(View.INVISIBLE);
			
			if (dataResult.Error != null) {
				// Interruption errors get no toast, since cancel(true) in Refresh may interrupt a
				// superseded fetch; other errors are shown and the old list stays.
				if (!HelperMethods.ExceptionIsInteruption(dataResult.Error))
					HelperMethods.LongToastShow(_context, dataResult.Error.getMessage());
				return;
			}

			// Field properties for _parentType are fetched after every successful page, and the
			// adapter is built from both results; dataResult is final so this inner handler can
			// read it.
			_fieldPropertyFactory.GetForAsync(_parentType, new IFetchTaskResultHandler<ArrayList<FieldProperty>>() {
				public void resultReceived(FetchTaskResult<ArrayList<FieldProperty>> fieldsResult) {
					// A field-property error is toasted even when it is an interruption, and the
					// list and page count keep their previous values.
					if (fieldsResult.Error != null) {
						HelperMethods.LongToastShow(_context, fieldsResult.Error.getMessage());
						return;
					}
					
					// The page count and the list change together, and only after both fetches
					// have succeeded.
					_dataPager.setMaxPagesVia(dataResult.TotalCount);
				
					_list.setAdapter(new ListAdapter<CodedValue>(_context, dataResult.Items, fieldsResult.Value)); 
			
				}
			});
		}
	};
	
	//Field display properties need fetched, typically (before they can display)
	IPagedCollectionResultHandler<CategoryCodedValue> popup_CategoryDataReceived = new IPagedCollectionResultHandler<CategoryCodedValue>() {
		// Follows the same two-stage flow as popup_DataReceived, for the category values that
		// Refresh loads when the property is CategoryCode.
		public void resultReceived(final PagedCollectionResult<CategoryCodedValue> dataResult) {
			_loading.setVisibility(View.INVISIBLE);
			
			if (dataResult.Error != null) {
				if (!HelperMethods.ExceptionIsInteruption(dataResult.Error))
					HelperMethods.LongToastShow(_context, dataResult.Error.getMessage());
				return;
			}

			_fieldPropertyFactory.GetForAsync(_parentType, new IFetchTaskResultHandler<ArrayList<FieldProperty>>() {
				public void resultReceived(FetchTaskResult<ArrayList<FieldProperty>> fieldsResult) {
					if (fieldsResult.Error != null) {
						HelperMethods.LongToastShow(_context, fieldsResult.Error.getMessage());
						return;
					}
					
					_dataPager.setMaxPagesVia(dataResult.TotalCount);
				
					// Category values are shown with the same field properties of _parentType as
					// ordinary coded values.
					_list.setAdapter(new ListAdapter<CategoryCodedValue>(_context, dataResult.Items, fieldsResult.Value)); 
			
				}
			});
		}
	};
	
	//Pager needs to refresh, typically (page count was changed)
	DataPager.OnRefreshNeededListener pager_RefreshNeeded = new DataPager.OnRefreshNeededListener() {
		// Pager events keep the current page, filter and sort, unlike filter or sort changes,
		// which return to page one.
		public void onRefreshNeeded(DataPager pager) {
			Refresh();
		}
	};
	
	
	//Search text changed event
	TextWatcher _filter_textChanged = new TextWatcher() {
	    public void afterTextChanged(Editable s) {
	    	// Every edit restarts the search from page one with the new text.
	    	RefreshAndGoBackToPageOne();
	    }
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }
	};
	
	//Sort order changed event
	CompoundButton.OnCheckedChangeListener radioButton_changed = new CompoundButton.OnCheckedChangeListener() {
		// Runs whenever this button's checked state changes in either direction, so switching the
		// sort order refetches from page one.
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			RefreshAndGoBackToPageOne();
		}
	};
	
	//   Show
	public static WorkFlowPopup Show(Class<? extends EditableBusinessBase> parentType, Context context, String propertyName) {
		// Passes a null category code, so Refresh falls back to the session's active category for
		// properties other than CategoryCode.
		return Show(parentType, context, propertyName, null);
	}
	
	/**
	 * The fetch starts in the constructor, before the dialog is shown; callers use the returned
	 * popup to set the selection handler.
	 */
	public static WorkFlowPopup Show(Class<? extends EditableBusinessBase> parentType, Context context, String propertyName, String categoryCode) {

		WorkFlowPopup popup = new WorkFlowPopup(parentType, context, propertyName, categoryCode);
		popup.Show();
		
		return popup;
	}
	
}
