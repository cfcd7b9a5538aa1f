package com.solrerix.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.inject.Inject;
import com.solrerix.IPredicate;
import com.solrerix.Linq;
import com.solrerix.concurrency.FetchTaskResult;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.data.IRepository;
import com.solrerix.logging.MessageLog;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.rest.FieldPropertyFactory;
import com.solrerix.rest.ICurrentRESTClientProvider;
import com.solrerix.rest.MetaData;
import com.solrerix.rest.ModuleMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.activity.RoboActivity;

/**
 * ActivitySelectFields provides a single list of fields that can be applied to a Module.
 * <br/><br/>
 * Expects to receive an extra bundle with the following key/values:
 * <ul>
 * 		<li>Module: Class<? extends EditableBusinessBase></li>
 * </ul>
 * <br/><br/>
 * During the onActivityResult handler the caller can expect to receive a Intent Bundle object with the following key/values:
 * <ul>
 * 		<li>hasChanges: boolean</li>
 * </ul>
 */
public class ActivitySelectFields extends RoboActivity
{	
	/* Injected Variables
	------------------------------------------------------------------------------------------- */	
	@Inject ICurrentRESTClientProvider _currentRESTClientProvider;
	@Inject MetaData _metaData;
	@Inject FieldPropertyFactory _fieldPropertyFactory;
	@Inject IRepository<CustomField> _customFieldSQLRepository;
	@Inject IModuleIDTranslator _moduleIDTranslator;
	
	/* Instance Variables
	------------------------------------------------------------------------------------------- */
	private ProgressBar _loading;	//A nice little circle letting the user know that useful things are coming. 
	private int _moduleID;	//The module id for the module we will be working with
	private boolean _hasChanges;	//Whether or not changes have occurred
	private Class<? extends EditableBusinessBase> _classObject;		//Class implementation of module for which we are selecting new fields
	private ListView _listView;	//List view
	private ArrayList<CustomField> _customFields;	//List of custom field records
	private ArrayList<FieldProperty> _fieldProperties;	//List of all available field properties
	
	/* Overridden Methods
	------------------------------------------------------------------------------------------- */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectfields);
		
		_loading = (ProgressBar) findViewById(R.id.progress_indicator);
		// The "Module" extra must be present and hold a Class. getExtras() returns null when the
		// intent has no extras, and onCreate then fails.
		_classObject = (Class<? extends EditableBusinessBase>) getIntent().getExtras().get("Module");
		_moduleID = _moduleIDTranslator.getModuleIDFrom(_classObject);
		String userFriendlyName = _metaData.GetFor(_classObject, ModuleMetaData.class).getUserFriendlyName();
		this.setTitle(userFriendlyName + " - Select Additional Fields");
		
		_listView = (ListView)findViewById(R.id.fieldsListView);
		_listView.setOnItemClickListener(OnItemClick);
		_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		FetchDataForBinding();
	}

	/**
	 * Starts two independent fetches. Each success handler calls AttemptBind, so binding waits for
	 * whichever result arrives last, in either order. If either fetch fails, its list stays null,
	 * the screen never binds and the progress circle stays visible.
	 */
	private void FetchDataForBinding()
	{
		/* Both values have to exist so that the AttemptBind method
		 * can mark appropriate lines as checked.  */
		
		// Custom fields is what tells this screen what fields need to be added
		_customFieldSQLRepository.GetAllForAsync(new IPredicate<CustomField>(){
			// Keeps only records for this module and the current client, and leaves out those
			// already marked for deletion.
			public boolean Evaluate(CustomField item) {
				return item.ModuleID == _moduleID
					   && item.ClientID == _currentRESTClientProvider.GetCurrentRESTClient().getAutoNumber()
					   && item.IsBeingDeleted == false;
			}}, 

			
			new IFetchTaskResultHandler<ArrayList<CustomField>>() {
				@Override
				public void resultReceived(FetchTaskResult<ArrayList<CustomField>> result)
				{
					if(result.Error != null)
					{
						MessageLog.GetGlobalLog();
						MessageLog.Insert("Failed to fetch CustomFields", result.Error);
						HelperMethods.LongToastShow(ActivitySelectFields.this, "Failed to fetch Custom Fields, see log for details.");
					}
					else
					{
						_customFields = result.Value;
						AttemptBind();
					}
				}
			});
		
		// Fetch all possible properties for this module
		_fieldPropertyFactory.GetForAsync(_classObject, 

				new IFetchTaskResultHandler<ArrayList<FieldProperty>>() {
					@Override
					public void resultReceived(FetchTaskResult<ArrayList<FieldProperty>> result)
					{
						if(result.Error != null)
						{
							MessageLog.GetGlobalLog();
							MessageLog.Insert("Failed to fetch FieldProperty", result.Error);
							HelperMethods.LongToastShow(ActivitySelectFields.this, "Failed to fetch Field Properties, see log for details.");
						}
						else
						{				
							// Continue to the screen
							final List<String> fieldsAlreadyOnTheScreen = _metaData.GetFor(_classObject, IMetaFormFields.class).getFieldsToPutOnForm();
							
							// Offers only additions: hidden properties, DateTime fields and fields
							// the form already shows are left out.
							_fieldProperties =  Linq.Where(result.Value, new IPredicate<FieldProperty>(){

								public boolean Evaluate(FieldProperty item) {
									return !item.shouldNotBeDisplayedOnUserInterface() && !item.getFieldType().equals("DateTime") && !fieldsAlreadyOnTheScreen.contains(item.getPropertyName());
								}});
							
							// List positions index straight into _fieldProperties, so this order
							// must not change once the adapter is set.
							Collections.sort(_fieldProperties, FieldProperty.DisplayNameComparator);
							AttemptBind();
						}
					}
				}
		);
	}

	private void AttemptBind()
	{
		// The first fetch to finish returns here; only the second one binds.
		if(_customFields==null || _fieldProperties==null) return;
		
		_listView.setAdapter(new ArrayAdapter<FieldProperty>(ActivitySelectFields.this, android.R.layout.simple_list_item_checked, _fieldProperties));
		for(final CustomField customField : _customFields)
		{
			FieldProperty field = Linq.FirstOrNull(_fieldProperties, new IPredicate<FieldProperty>(){
				public boolean Evaluate(FieldProperty item) {
					return item.getPropertyName().equals(customField.PropertyName);
				}});
			if(field != null)
			{
				// Custom fields whose property was filtered out of _fieldProperties are silently
				// left unchecked.
				_listView.setItemChecked(_fieldProperties.indexOf(field), true);
			}
		}
		
		_loading.setVisibility(View.INVISIBLE);
	}

	/* Private Interface
	------------------------------------------------------------------------------------------- */
	AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener() 
	{		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {				
			// The row is a CheckedTextView because the adapter uses simple_list_item_checked.
			CheckedTextView checkbox = (CheckedTextView) view;				
			// The list has already toggled the row; the box shows the list's state
			checkbox.setChecked(_listView.isItemChecked(position));
			
			// ArrayAdapter returns the position as the id, so this is the clicked row's index into
			// _fieldProperties.
			final FieldProperty fieldProperty = _fieldProperties.get((int)id);
			// Reusing a record found here, even one unchecked earlier in this session, keeps one
			// record per property instead of duplicates.
			CustomField field = Linq.FirstOrNull(_customFields, new IPredicate<CustomField>(){

				public boolean Evaluate(CustomField item) {
					return item.PropertyName.equals(fieldProperty.getPropertyName());
				}});
			
			if(checkbox.isChecked())
			{
				if(field == null)
				{
					CustomField customField = new CustomField();
					customField.ClientID = _currentRESTClientProvider.GetCurrentRESTClient().getAutoNumber();
					customField.ModuleID = _moduleID;
					customField.PropertyName = fieldProperty.getPropertyName();
					customField.IsBeingAdded = true;
					customField.IsBeingDeleted = false;
					
					// The value returned by Add is kept as AutoNumber so that later Update calls
					// target the same row.
					customField.AutoNumber = _customFieldSQLRepository.Add(customField);
					_customFields.add(customField);
				}
				else
				{
					// Then mark as for addition but don't worry about making a new one
					field.IsBeingAdded = true;
					field.IsBeingDeleted = false;
					
					// Save new settings
					_customFieldSQLRepository.Update(field);
				}				
			}
			else
			{
				// Mark field as for deletion.  If the field never existed don't worry about the mark.
				if(field != null)
				{
					// Unchecking only flags the record; nothing is removed here.
					field.IsBeingAdded = false;
					field.IsBeingDeleted = true;
				
					// Save new settings
					_customFieldSQLRepository.Update(field);
				}
			}
			
			// Set on every click, even one that restores the original state.
			_hasChanges = true;
		}
	};

	@Override
	public void onBackPressed() {
		// Set the result incase they hit the back button...they can go back up the tree.
		Bundle resultBundle = new Bundle();
		resultBundle.putBoolean("hasChanges", _hasChanges);
		Intent resultIntent = new Intent().putExtras(resultBundle);
		// The result code is always RESULT_CANCELED, so callers must read "hasChanges" rather than
		// the code.
		setResult(RESULT_CANCELED, resultIntent);

		super.onBackPressed();
	}
}
