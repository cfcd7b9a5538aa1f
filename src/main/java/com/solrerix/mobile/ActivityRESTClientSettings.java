/*
 * Edits one REST client's connection settings and module selection on a preference screen.
 * onCreate loads the preference XML, builds module checkboxes and optional field-selection
 * entries, then finds the client by the "AutoNumber" extra or injects a new one and copies its
 * values into the preferences. The checkbox keys are the simple names of work order child types,
 * and of child plus grandchild types joined. createAdvancedSettings, loadPreferences and the save
 * handler all rebuild those keys the same way, so they must stay in step. Save validates, writes
 * back to the client, persists the client list, then settles pending custom field flags before
 * finishing.
 */
package com.solrerix.mobile;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.solrerix.Pixels;
import com.solrerix.concurrency.FetchTaskResult;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.MetaData;
import com.solrerix.rest.ModuleMetaData;
import com.solrerix.rest.RESTApplication;
import com.solrerix.rest.RESTClient;
import com.solrerix.rest.RESTClientList;
import com.solrerix.rest.work.WorkOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboPreferenceActivity;

/**
 * Also acts as the change listener for the text preferences, so onPreferenceChange below runs for
 * every text field edit.
 */
public class ActivityRESTClientSettings extends RoboPreferenceActivity implements Preference.OnPreferenceChangeListener {
	/**
	 * Shared list of clients; the save handler adds new clients to it and persists the whole list.
	 */
	@Inject private RESTClientList _clientList;
	 
	private EditTextPreference _prefName;
	private EditTextPreference _prefHost;
	private EditTextPreference _prefPageSize;
	private EditTextPreference _prefRestApplicationPath;
	private EditTextPreference _prefSocketTimeout;
	private EditTextPreference _prefConnectionTimeout;
	private EditTextPreference _prefPort;
	private EditTextPreference _prefScheme;
	@Inject Pixels _pixelHelper;
	
	/**
	 * Either the list entry matching the "AutoNumber" extra or a fresh injected instance; the save
	 * handler mutates this object in place.
	 */
	private RESTClient _client = null;
	@Inject MetaData _metaData;
	/**
	 * Client name when the screen opened in edit mode, null for a new client; the save callback
	 * compares it with the saved name to decide whether to set RESULT_OK.
	 */
	private String _originalName = null;

    @Inject Injector _injector;
    @Inject CustomFieldSQLRepository _customFieldSQLRepository;
	/**
	 * Filled during save with one checked state per child and grandchild module type, then handed
	 * to the client.
	 */
	private Map<Class<? extends EditableBusinessBase>, Boolean> _selectModules = new HashMap<Class<? extends EditableBusinessBase>, Boolean>();
	/**
	 * Set by any text or checkbox change, or by a field-selection screen reporting changes; it
	 * decides whether back asks for confirmation.
	 */
	private boolean _hasChanges = false;
	/**
	 * Maps a field-selection preference key to the module class passed to ActivitySelectFields;
	 * keys are "Work Orders", a child simple name, or child plus grandchild simple names.
	 */
	private HashMap<String, Class> _moduleList = new HashMap<String, Class>();	
	/**
	 * Request code used when starting ActivitySelectFields.
	 */
	static final int HAS_CHANGES_FROM_FIELDS = 0;	
	/**
	 * True only when opened with an "AutoNumber" extra; back-out then reverts pending custom field
	 * changes.
	 */
	boolean isEdit;
	
    /**
     * Order matters: the XML must be loaded before any findPreference, and the module checkboxes
     * must exist before loadPreferences looks them up by key.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.titleClientSettings);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.client_settings);
        setContentView(R.layout.clientsettings_custom);
        
        Bundle extras = getIntent().getExtras();

		// Module checkboxes are added under this screen; the client's stored selection is applied
		// later in loadPreferences.
		PreferenceScreen prefsScreen = (PreferenceScreen) findPreference("clientSelectModules");
		createAdvancedSettings(prefsScreen);
		
		PreferenceScreen selectFieldsScreen = (PreferenceScreen) findPreference("clientSelectFields");
		boolean comingFromHub = false;
		// A missing "comingFromHub" extra counts as false, and then the field-selection screen is
		// removed from the root instead of being filled.
		if(extras != null && extras.containsKey("comingFromHub"))
			comingFromHub = extras.getBoolean("comingFromHub");
    	if(comingFromHub)
    		createSelectFieldsScreen(selectFieldsScreen);
    	else {
    		PreferenceScreen rootScreen = (PreferenceScreen) findPreference("rootScreen");
    		rootScreen.removePreference(selectFieldsScreen);
    	}
      
        // wire up button handlers
        ImageView save = (ImageView)findViewById(R.id.pref_btnSave);

		// Each button image is scaled through the injected pixel helper after its click handler is
		// attached.
		save.setOnClickListener(Save_Clicked);
		_pixelHelper.scaleImage(this, R.drawable.save_32, save);

		ImageView help = (ImageView)findViewById(R.id.pref_btnHelp);
		help.setOnClickListener(Help_Clicked);
		_pixelHelper.scaleImage(this, R.drawable.help, help);

		ImageView emailSettings = (ImageView)findViewById(R.id.pref_btnEmail);
		emailSettings.setOnClickListener(EmailSettings_Clicked);
		_pixelHelper.scaleImage(this, R.drawable.share_32, emailSettings);
		
        PreferenceScreen screen = getPreferenceScreen();
                    
        // These lookups must come before loadPreferences, which calls setText on each of them.
        _prefName = (EditTextPreference) screen.findPreference("clientName");
        _prefHost = (EditTextPreference) screen.findPreference("clientHost");
        _prefPageSize = (EditTextPreference) screen.findPreference("clientPageSize");
        _prefConnectionTimeout = (EditTextPreference) screen.findPreference("clientConnectionTimeout");
        _prefPort = (EditTextPreference) screen.findPreference("clientPort");
        _prefScheme = (EditTextPreference) screen.findPreference("clientScheme");
        _prefRestApplicationPath = (EditTextPreference) screen.findPreference("clientRestApplicationPath");

         // attach validation to onpreferencechange
        _prefName.setOnPreferenceChangeListener(this);
        _prefHost.setOnPreferenceChangeListener(this);
        _prefPageSize.setOnPreferenceChangeListener(this);
        _prefConnectionTimeout.setOnPreferenceChangeListener(this);
        _prefPort.setOnPreferenceChangeListener(this);
        _prefScheme.setOnPreferenceChangeListener(this);
        _prefRestApplicationPath.setOnPreferenceChangeListener(this);

        // load in saved settings
		boolean allowEdit = true;
        // Edit mode; the loop scans the whole list, so if several clients shared an AutoNumber the
        // last match would win. Bundle.getBoolean returns false when "allowEdit" is absent, which
        // would hide the connection fields.
        if (extras != null && extras.containsKey("AutoNumber")) {
        	int autoNumber = extras.getInt("AutoNumber");
        	allowEdit = extras.getBoolean("allowEdit");
        	
            for (RESTClient client : _clientList) {
            	if (client.getAutoNumber() == autoNumber)
            		_client = client;
            }
            
            isEdit = true;
            _originalName = _client.getName();
            
    		loadPreferences(_client);
        } else {
        	// New client: a default instance from the injector fills the preferences, and it is
        	// only added to the list on save.
        	_client = _injector.getInstance(RESTClient.class);
    		loadPreferences(_client);
        }

        // populate summaries for existing values (aka edit mode) 
		setSettingsSummary();
		
		// Hides the connection fields only; page size and module checkboxes stay editable. The
		// removed preference objects keep their loaded text, so the save handler still validates
		// and writes them.
		if(!allowEdit) {
			screen.removePreference(_prefName);
			screen.removePreference(_prefHost);
			screen.removePreference(_prefConnectionTimeout);
			screen.removePreference(_prefRestApplicationPath);
			screen.removePreference(_prefPort);
			screen.removePreference(_prefScheme);
		}

    }
	
    /**
     * Builds a two-level checkbox tree from work order metadata. For a child type named A with a
     * grandchild B, the keys are "A" and "AB", and the grandchild title is tab-indented so it
     * appears nested. Every box starts checked and marks the screen as changed when toggled.
     */
    private void createAdvancedSettings(PreferenceScreen prefsScreen) {
    	
		List<Class<? extends EditableBusinessBase>> workOrderChildTypes = _metaData.GetFor(com.solrerix.rest.work.WorkOrder.class, ModuleMetaData.class).getChildTypes();

		for (Class<? extends EditableBusinessBase> workOrderChild : workOrderChildTypes) {
			
			String workOrderChildUserFriendlyName = _metaData.GetFor(workOrderChild, ModuleMetaData.class).getUserFriendlyNameAsPlural();
			
			CheckBoxPreference checkBoxPref = new CheckBoxPreference(this);
			checkBoxPref.setKey(workOrderChild.getSimpleName());
			checkBoxPref.setTitle(workOrderChildUserFriendlyName);
			checkBoxPref.setDefaultValue(true);
			checkBoxPref.setOnPreferenceChangeListener(CheckBoxPreference_Changed);
			prefsScreen.addPreference(checkBoxPref);
			
			List<Class<? extends EditableBusinessBase>> childTypes = _metaData.GetFor(workOrderChild, ModuleMetaData.class).getChildTypes();
			
			for (Class<? extends EditableBusinessBase> grandChild : childTypes) {					
				String childUserFriendlyName = _metaData.GetFor(grandChild, ModuleMetaData.class).getUserFriendlyNameAsPlural();
				
				CheckBoxPreference childPref = new CheckBoxPreference(this);
				childPref.setKey(workOrderChild.getSimpleName() + grandChild.getSimpleName());
				childPref.setTitle("\t\t\t" + childUserFriendlyName);
				childPref.setDefaultValue(true);
				childPref.setOnPreferenceChangeListener(CheckBoxPreference_Changed);
				prefsScreen.addPreference(childPref);
			}
		}
	}

	/**
	 * Accepts every checkbox change and only records that something changed; nothing is written
	 * until save.
	 */
	Preference.OnPreferenceChangeListener CheckBoxPreference_Changed = new Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			_hasChanges = true;
			return true;
		}
	};
	
	/**
	 * Opens field selection for the module mapped to the clicked key; ActivitySelectFields reports
	 * back through onActivityResult with the HAS_CHANGES_FROM_FIELDS request code.
	 */
	Preference.OnPreferenceClickListener FieldPreference_Clicked = new Preference.OnPreferenceClickListener(){
 
	    @Override
	    public boolean onPreferenceClick(Preference preference) { 
	        Intent intent = new Intent(ActivityRESTClientSettings.this, ActivitySelectFields.class);

	    	intent.putExtra("Module", _moduleList.get(preference.getKey()));
	        startActivityForResult(intent, HAS_CHANGES_FROM_FIELDS);
	        
	    	return true;
	    }
	};
    
	/**
	 * Mirrors the checkbox tree with clickable entries, plus a top entry keyed "Work Orders" for
	 * the work order type itself. Each entry's key is recorded in _moduleList so the click
	 * listener can find its module class.
	 */
	private void createSelectFieldsScreen(PreferenceScreen prefsScreen) {
    	
		ModuleMetaData workOrderType = _metaData.GetFor(WorkOrder.class, ModuleMetaData.class);
		
		Preference workOrderPreference = new Preference(this);
		workOrderPreference.setKey("Work Orders");
		workOrderPreference.setTitle(workOrderType.getUserFriendlyName());
		workOrderPreference.setOnPreferenceClickListener(FieldPreference_Clicked);
		_moduleList.put(workOrderPreference.getKey(), WorkOrder.class);
		
		prefsScreen.addPreference(workOrderPreference);	
		
		List<Class<? extends EditableBusinessBase>>  workOrderChildTypes = _metaData.GetFor(com.solrerix.rest.work.WorkOrder.class,  ModuleMetaData.class).getChildTypes();
		for (Class<? extends EditableBusinessBase> workOrderChild : workOrderChildTypes) {			
			String workOrderChildUserFriendlyName = _metaData.GetFor(workOrderChild, ModuleMetaData.class).getUserFriendlyNameAsPlural();
			
			Preference preference = new Preference(this);
			preference.setKey(workOrderChild.getSimpleName());
			preference.setTitle(workOrderChildUserFriendlyName);
			preference.setOnPreferenceClickListener(FieldPreference_Clicked);
			_moduleList.put(preference.getKey(), workOrderChild); 
			
			prefsScreen.addPreference(preference);
			
			List<Class<? extends EditableBusinessBase>> childTypes = _metaData.GetFor(workOrderChild, ModuleMetaData.class).getChildTypes();	
			
			for (Class<? extends EditableBusinessBase> grandChild : childTypes) {						
				String childUserFriendlyName = _metaData.GetFor(grandChild, ModuleMetaData.class).getUserFriendlyNameAsPlural();
    			
				Preference childPreference = new Preference(this);
				childPreference.setKey(workOrderChild.getSimpleName() + grandChild.getSimpleName());
				childPreference.setTitle("\t\t\t" + childUserFriendlyName);
				childPreference.setOnPreferenceClickListener(FieldPreference_Clicked);
				_moduleList.put(childPreference.getKey(), grandChild);
				
				prefsScreen.addPreference(childPreference);
			}	
		}
	}

	/**
	 * Copies client values into the preferences; numbers become text through string concatenation,
	 * so a port of 443 shows as "443". The RESTAPI application path is read from the client's
	 * Applications.
	 */
	private void loadPreferences(RESTClient client) {

        _prefName.setText(client.getName());
        _prefHost.setText(client.getHost());
        _prefPageSize.setText("" + client.getDefaultPageSize());
        _prefConnectionTimeout.setText("" + client.getConnectionTimeout());
        _prefPort.setText("" + client.getPort());
        _prefScheme.setText("" + client.getScheme());
        // The RESTAPI entry of Applications is read here and written on save; both places must use
        // the same index.
        _prefRestApplicationPath.setText(client.Applications.get(RESTApplication.RESTAPI).get_applicationPath());
        
		// The checkbox lookups depend on the keys built in createAdvancedSettings from the same
		// metadata.
		List<Class<? extends EditableBusinessBase>> workOrderChildTypes = _metaData.GetFor(com.solrerix.rest.work.WorkOrder.class, ModuleMetaData.class).getChildTypes();

		for (Class<? extends EditableBusinessBase> workOrderChild : workOrderChildTypes) {
			CheckBoxPreference checkBoxPref = (CheckBoxPreference)getPreferenceScreen().findPreference(workOrderChild.getSimpleName());
			checkBoxPref.setChecked(client.getSelectModules().get(workOrderChild));
			
			List<Class<? extends EditableBusinessBase>> childTypes = _metaData.GetFor(workOrderChild, ModuleMetaData.class).getChildTypes();
			
			for (Class<? extends EditableBusinessBase> grandChild : childTypes) {					

				CheckBoxPreference childCheckBoxPref = (CheckBoxPreference)getPreferenceScreen().findPreference(workOrderChild.getSimpleName() + grandChild.getSimpleName());
				// A grandchild box is enabled only if its parent was checked at load time;
				// toggling the parent later does not change this until save.
				childCheckBoxPref.setEnabled(checkBoxPref.isChecked());
				childCheckBoxPref.setChecked(client.getSelectModules().get(grandChild));
			}
		}
	}

	/**
	 * Validates every text field, copies values into the client, stores module selections, saves
	 * the list, then finalises custom field flags asynchronously; the activity only finishes
	 * inside that callback.
	 */
	View.OnClickListener Save_Clicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			boolean valid = true;

			// Runs before validation, so it happens even when a required field is empty and
			// nothing is saved.
			_clientList.RemoveEvalClient();
			
			// every field is checked so each missing value gets its own message
			valid &= !FieldMissingValue(_prefName, "Name");
			valid &= !FieldMissingValue(_prefHost, "Host");
			valid &= !FieldMissingValue(_prefPageSize, "Page Size");
			valid &= !FieldMissingValue(_prefConnectionTimeout, "Connection Timeout");
			valid &= !FieldMissingValue(_prefPort, "Port");
			valid &= !FieldMissingValue(_prefScheme, "Scheme");
			valid &= !FieldMissingValue(_prefRestApplicationPath, "REST Application Path");
			
			// Only reached when all seven fields have non-blank text; each failing field has
			// already shown its own toast.
			if (valid) {
				final String newClientName = _prefName.getText().trim();
				
				_client.setName(newClientName);
				_client.setHost(_prefHost.getText().trim());
				// The numeric fields were checked with parseInt when edited, and the text is
				// trimmed here first.
				_client.setDefaultPageSize(Integer.parseInt(_prefPageSize.getText().trim()));
				_client.setConnectionTimeout(Integer.parseInt(_prefConnectionTimeout.getText().trim()));
				_client.setPort(Integer.parseInt(_prefPort.getText().trim()));
				_client.setScheme(_prefScheme.getText().trim());
				
				// New clients are added once; for an edited client contains is expected to be
				// true, so no duplicate entry is made.
				if(!_clientList.contains(_client))
					_clientList.add(_client);
				
				RESTApplication app = _client.Applications.get(RESTApplication.RESTAPI);
				// Unlike the other fields, the path is stored without trimming.
				app.set_applicationPath(_prefRestApplicationPath.getText());

				List<Class<? extends EditableBusinessBase>> workOrderChildTypes = _metaData.GetFor(com.solrerix.rest.work.WorkOrder.class, ModuleMetaData.class).getChildTypes();
				
				for (Class<? extends EditableBusinessBase> workOrderChild : workOrderChildTypes) { 
					CheckBoxPreference checkBoxPref = (CheckBoxPreference)getPreferenceScreen().findPreference(workOrderChild.getSimpleName());
					// Every child and grandchild gets an entry; a grandchild's own checked state
					// is stored even when its parent is unchecked.
					_selectModules.put(workOrderChild, checkBoxPref.isChecked());
					
					List<Class<? extends EditableBusinessBase>> childTypes = _metaData.GetFor(workOrderChild, ModuleMetaData.class).getChildTypes();
					
					for (Class<? extends EditableBusinessBase> grandChild : childTypes) {					
						 
						CheckBoxPreference childCheckBoxPref = (CheckBoxPreference)getPreferenceScreen().findPreference(workOrderChild.getSimpleName() + grandChild.getSimpleName());
						childCheckBoxPref.setEnabled(checkBoxPref.isChecked());
						_selectModules.put(grandChild, childCheckBoxPref.isChecked());
					}
				}
				
				_client.setSelectModules(_selectModules);
				
				// The list is saved before custom fields are fetched, so client settings persist
				// even if the fetch fails.
				_clientList.Save();
                
				_customFieldSQLRepository.GetAllAsync(new IFetchTaskResultHandler<ArrayList<CustomField>>() {
                    @Override
                    public void resultReceived(FetchTaskResult<ArrayList<CustomField>> result) {
                        if (result.Error == null) {
                            if (result.Value.size() > 0) {

                                for (CustomField customFieldEntity : result.Value) {
                                    // Custom fields pending addition become old ones, and fields
                                    // pending deletion are removed for good; all others stay as
                                    // they are. RevertChangesToCustomFields undoes these same
                                    // pending states on back-out.
                                    if (customFieldEntity.IsBeingAdded) {
                                        //This was added, now its an old one
                                        customFieldEntity.IsBeingAdded = false;
                                        customFieldEntity.IsBeingDeleted = false;
                                        customFieldEntity.IsOld = true;
                                        _customFieldSQLRepository.Update(customFieldEntity);
                                    } else {
                                        if (customFieldEntity.IsBeingDeleted)
                                            _customFieldSQLRepository.Delete(customFieldEntity);
                                    }

                                }
                            }
                        } else {
                            HelperMethods.LongToastShow(ActivityRESTClientSettings.this, "An error occurred while attempting to save custom fields.");
                        }
                        // RESULT_OK is set for a new client or a rename; an edit that keeps the
                        // name leaves the activity's default result, RESULT_CANCELED.
                        if(_originalName != null && !_originalName.equals(newClientName))
                        	setResult(RESULT_OK);
                        else if(_originalName == null)
                        	setResult(RESULT_OK);
                        // Finishes even after a fetch error, once the error toast is shown.
                        finish();
                        return;
                    }
                });
			}
		}
	};

	/**
	 * Opens the help page in whatever app handles ACTION_VIEW for the URL.
	 */
	View.OnClickListener Help_Clicked = new View.OnClickListener() {

		@Override
		public void onClick(View view) {			
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.
			parse("http://help.vendor.example/webhelp/mobile/android/mobilework/v13/onphone/index.html#28043.htm"));
			startActivity(browserIntent);
		}
	};
	
	View.OnClickListener EmailSettings_Clicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// Three chained prompts: last name is asked only after a non-empty first name, and
			// agency only after a non-empty last name. A cancel or empty answer at any step shows
			// a toast and stops the chain. The final values are passed to SendSettingsToSupport.
			HelperMethods.PromptForText(ActivityRESTClientSettings.this, "Send Current Settings", "To send current settings to support, please enter your first name.", new HelperMethods.IPromptForTextHandler() {
				@Override
				public void DialogClosed(boolean cancelled, final String first_name_result) {
					if (cancelled || first_name_result.equals("")) {
						HelperMethods.LongToastShow(ActivityRESTClientSettings.this, "First Name is required to send current settings.");
					}
					else {
						HelperMethods.PromptForText(ActivityRESTClientSettings.this, "Last Name", "Please enter your last name.", new HelperMethods.IPromptForTextHandler() {
							@Override
							public void DialogClosed(boolean cancelled, final String last_name_result) {
								if (cancelled || last_name_result.equals("")) {
									HelperMethods.LongToastShow(ActivityRESTClientSettings.this, "Last Name is required to send current settings.");
								}
								else {
									HelperMethods.PromptForText(ActivityRESTClientSettings.this, "Agency", "Please enter the name of your agency.", new HelperMethods.IPromptForTextHandler() {
										@Override
										public void DialogClosed(boolean cancelled, String agency_result) {
											if (cancelled || agency_result.equals("")) {
												HelperMethods.LongToastShow(ActivityRESTClientSettings.this, "Agency is required to send current settings.");
											}
											else
												SendSettingsToSupport(last_name_result, first_name_result, agency_result);
										}
									});
								}
							}
						});
					}
				}
			});

		}

	};	
	
	/**
	 * Returns true and shows "<friendlyName> required" for null, empty or whitespace-only text;
	 * for example "  " counts as missing, while " 80 " passes.
	 */
	private boolean FieldMissingValue(EditTextPreference field, String friendlyName) {
		if (field.getText() == null || field.getText().toString() == null || field.getText().toString().trim().isEmpty()) {
			HelperMethods.LongToastShow(ActivityRESTClientSettings.this, friendlyName + " required");
			return true;
		}
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newVal) {
		boolean valid = true;
		
		_hasChanges = true;
		EditTextPreference editTextPref = (EditTextPreference) pref;
		editTextPref.setSummary(newVal.toString().trim());

		// Only the numeric fields are parsed; for example "abc" entered for Port shows the dialog
		// and is rejected. The value is parsed without trimming.
		if (pref == _prefPageSize || pref == _prefSocketTimeout || pref == _prefConnectionTimeout || pref == _prefPort) {
			try {
				Integer.parseInt(newVal.toString());

			} catch (NumberFormatException nFE) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setMessage("Enter a valid number");
				dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichBUtton) {
						dialog.dismiss();
					}
				});
				dlg.show();
				valid = false;
			}
		}

		return valid;
	}

	/**
	 * Shows each field's current trimmed value as its summary, the same way onPreferenceChange
	 * does for new values.
	 */
	private void setSettingsSummary() {
		setEditTextSummary(_prefName);
		setEditTextSummary(_prefHost);
		setEditTextSummary(_prefPageSize);
		setEditTextSummary(_prefConnectionTimeout);
		setEditTextSummary(_prefPort);
		setEditTextSummary(_prefScheme);
		setEditTextSummary(_prefRestApplicationPath);
	}

	/**
	 * A null text leaves a null summary.
	 */
	private void setEditTextSummary(EditTextPreference field) {
		String summary = field.getText();

		if (summary != null) {
			summary = summary.trim();
		}

		field.setSummary(summary);
	}
	
	/**
	 * With unsaved changes, asks before leaving; "No" only dismisses the dialog and the screen
	 * stays open.
	 */
	@Override
	public void onBackPressed() {
		if (_hasChanges) {
			AlertDialog.Builder dialogToConfirm = new AlertDialog.Builder(this);
			dialogToConfirm.setTitle("Unsaved Changes");
			dialogToConfirm.setMessage("There are unsaved changes, are you sure you want to exit?");
		    dialogToConfirm.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int position) {
			        	// Only edit mode reverts custom fields; leaving a new-client screen just
			        	// finishes.
			        	if (isEdit)
			        		RevertChangesToCustomFields();
			        	
			        	finish();
			        }
			    });
			    dialogToConfirm.setNegativeButton("No", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int position) { dialog.dismiss(); } });
			    
			    dialogToConfirm.show();
		} 
		else
			super.onBackPressed();
	}

	/**
	 * Fields that are not yet old were added during this session and are deleted; old fields
	 * marked for deletion have both pending flags cleared. The fetch is async, so this runs after
	 * finish has been called.
	 */
	private void RevertChangesToCustomFields() {
        _customFieldSQLRepository.GetAllAsync(new IFetchTaskResultHandler<ArrayList<CustomField>>() {
            @Override
            public void resultReceived(FetchTaskResult<ArrayList<CustomField>> result) {
                if(result.Error == null) {
                    if(result.Value.size() > 0) {
                        for(CustomField customFieldEntity : result.Value) {
                            if (!customFieldEntity.IsOld) {
                                _customFieldSQLRepository.Delete(customFieldEntity);
                            }
                            else {
                                if(customFieldEntity.IsBeingDeleted && customFieldEntity.IsOld) {
                                    customFieldEntity.IsBeingDeleted = false;
                                    customFieldEntity.IsBeingAdded = false;
                                    _customFieldSQLRepository.Update(customFieldEntity);
                                }
                            }
                        }
                    }
                }
                else {
                    HelperMethods.LongToastShow(ActivityRESTClientSettings.this, "An error occurred while attempting to get custom fields.");
                }
            }
        });
    }

	/**
	 * Builds a plain-text summary of the current preference values and puts it into a mailto URI
	 * with no recipient. Subject and body are URL-encoded with Uri.encode. The ACTION_SENDTO
	 * intent goes through a chooser, and ActivityNotFoundException shows a "Send Canceled" toast.
	 */
	private void SendSettingsToSupport(String last_name, String first_name, String agency) {
		
		String client_settings = "Name: " + ((_prefName.getText() == null ? "" : _prefName.getText().trim()) + 	
											"\nHost: " + 	(_prefHost.getText() == null ? "" : _prefHost.getText().trim()) +  	
											"\nPage Size: " + 	_prefPageSize.getText().toString().trim() + 
											"\nConnection Timeout: " + 	_prefConnectionTimeout.getText().toString().trim() + 
											"\nPort: " + 	_prefPort.getText().toString().trim() + 
											"\nScheme: " + 	_prefScheme.getText().toString().trim() +
											"\nRest Application Path: " + (_prefRestApplicationPath.getText() == null ? "" : _prefRestApplicationPath.getText().trim()));
		
		String uriText =
			    "mailto:?subject=" + Uri.encode("Client Settings for " + first_name + " " + last_name) +
			    "&body=" + Uri.encode("Current Client Settings:\n\n" + client_settings + "\n\nName: " + first_name + " " + last_name + "\nAgency: " + agency);
			
		Uri uri = Uri.parse(uriText); 
		
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(uri);
		
		try {
		    startActivity(Intent.createChooser(sendIntent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			HelperMethods.LongToastShow(ActivityRESTClientSettings.this, "Send Canceled");
		} 	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ORs in the child's "hasChanges" extra, so earlier changes are never cleared by a child
		// that made none.
		_hasChanges = _hasChanges || data.getExtras().getBoolean("hasChanges");
		super.onActivityResult(requestCode, resultCode, data);
	}
}
