/*
 * Shows an Android input form for one business record whose class arrives in the launching intent,
 * either loading an existing record by ID or asking for a new one. onCreate reads the extras and
 * ReadState starts the fetch. A fetched record goes to DataBindTo, which requests field
 * definitions; fields_received stores them and calls Create. Create merges metadata form fields
 * with persisted custom fields and builds one input view per field through AddPropertyToForm and
 * GetViewFor. The views share _dataSource, _validators and _undotracker with the activity. Save
 * validates them, and businessBase_SaveComplete finishes the activity, rebinds, or offers conflict
 * choices.
 */
package com.solrerix.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.solrerix.ConversionHelper;
import com.solrerix.IPredicate;
import com.solrerix.ISelect;
import com.solrerix.Linq;
import com.solrerix.Pixels;
import com.solrerix.UndoTracker;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.FetchTaskResult;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.logging.MessageLog;
import com.solrerix.mobile.gis.ActivityMap;
import com.solrerix.rest.BusinessObjectFactory;
import com.solrerix.rest.Choice;
import com.solrerix.rest.ConflictChoice;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.FieldProperty;
import com.solrerix.rest.FieldPropertyFactory;
import com.solrerix.rest.ICurrentRESTClientProvider;
import com.solrerix.rest.IDataPager;
import com.solrerix.rest.IPagedCollectionResultHandler;
import com.solrerix.rest.MetaData;
import com.solrerix.rest.ModuleMetaData;
import com.solrerix.rest.PagedCollectionResult;
import com.solrerix.rest.RESTCommunicationException;
import com.solrerix.rest.RESTResponse;
import com.solrerix.rest.RESTVersion;
import com.solrerix.rest.RESTVersionFactory;
import com.solrerix.rest.SaveResponse;
import com.solrerix.rest.SerializationHelper;
import com.solrerix.rest.translation.ConverterProvider;
import com.solrerix.rest.translation.RESTCallResult;
import com.solrerix.rest.translation.SaveResponseTranslator;
import com.solrerix.rest.work.CategoryCodedValue;
import com.solrerix.rest.work.CategoryCodedValueFactory;
import com.solrerix.rest.work.WorkOrder;
import com.solrerix.rest.work.WorkOrderAsset;
import com.solrerix.rest.work.WorkOrderLocation;
import com.solrerix.validation.AbstractValidator;
import com.solrerix.validation.IValidate;
import com.solrerix.validation.ValidationResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * The Class ActivityModuleForm.
 * </p>
 *
 * @param <T> the generic type
 */
public class ActivityModuleForm<T extends EditableBusinessBase> extends ActivityBase
{

	// *****************
	// Private/Protected
	// *****************
	/** The type. */
	private Class<T> _type;

	/** The fields. */
	private ArrayList<FieldProperty> _fieldPropertiesForObject;

	/** The undotracker. */
	private UndoTracker _undotracker = new UndoTracker();

	/** The input fields container. */
	private LinearLayout _inputFieldsContainer;

	/** The loading. */
	private ProgressBar _loading;

	/** The button toolbar. */
	private ViewGroup _buttonToolbar;

	/** The validators. */
	private ArrayList<IValidate> _validators = new ArrayList<IValidate>();


	// *****************
	// Public/Internal
	// *****************


	/** The data source. */
	public T _dataSource;

	// *****************
	// Injected Services
	// *****************


	/** The preference repository. */
    @Inject
    IPreferenceRepository _preferences;

	/** The _custom field repository. */
    @Inject
	CustomFieldSQLRepository _customFieldRepository;

	/** The module translator. */
    @Inject
	IModuleIDTranslator _moduleTranslator;

	/** The _meta data. */
    @Inject
	MetaData _metaData;

	/** The pixel helper. */
    @Inject
    Pixels _pixelHelper;

	/** The business object factory. */
    @Inject
	BusinessObjectFactory _businessObjectFactory;

	/** The _deserializer. */
    @Inject
	SerializationHelper _deserializer;

	/** The _client provider. */
    @Inject
	ICurrentRESTClientProvider _clientProvider;

	/** The _documents. */
    @Inject
	DocumentsComposite _documents;

	/** The _injector. */
    @Inject
    Injector _injector;

	/** The REST version provider. */
    @Inject
    RESTVersionFactory _RESTVersionProvider;

	/** The _affects other properties. */
	@Inject
    FormBehavior_AffectsOtherProperties _affectsOtherProperties;

	/** The _field property provider. */
	@Inject
    FieldPropertyFactory _fieldPropertyFactory;

	/** The _code type provider. */
	@Inject
    CategoryCodedValueFactory _categoryCodedValueFactory;

	// **********************************************************
	// the hooks
	// **********************************************************

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solrerix.mobile.ActivityBase#onCreate(android. os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, because those lookups search
		// the content view and would return null without it.
		setContentView(R.layout.activity_moduleform);

		// ReadState may replace this tracker with the one retained across a configuration change,
		// so this setting only reaches a tracker created here.
		_undotracker.CascadeUndosFromSameSource = true;

		ScrollView scrollViewFormInputFields = (ScrollView) findViewById(R.id.form_scrollview);
		_buttonToolbar = (ViewGroup) findViewById(R.id.form_buttonlayout);

		// The container is built in code and placed inside the scroll view. ShowText and Create
		// both empty it before adding content, so status text and form inputs never appear
		// together.
		_inputFieldsContainer = new LinearLayout(this);

        final ImageButton showInMapButton = (ImageButton) findViewById(R.id.form_map);
		// The map button stays hidden unless onCreate later finds an edit of a work order, work
		// order asset or work order location.
		showInMapButton.setVisibility(View.GONE);

		// The save button is disabled while a save is in flight and re-enabled in
		// businessBase_SaveComplete.
		_saveButton = (ImageButton) findViewById(R.id.form_save);
		_loading = (ProgressBar) findViewById(R.id.form_loading);

		showInMapButton.setOnClickListener(this.showInMapButton_OnClick);
		this._saveButton.setOnClickListener(this.saveButton_OnClick);
        showInMapButton.setImageBitmap(_pixelHelper.scaleImage(this, R.drawable.show_map_wht_32, showInMapButton));
        this._saveButton.setImageBitmap(_pixelHelper.scaleImage(this, R.drawable.save_32, this._saveButton));

        this._documentsButton = (ImageButton) findViewById(R.id.form_documents);
		this._documentsButton.setImageBitmap(_pixelHelper.scaleImage(this, R.drawable.doc_attach_32, this._documentsButton));
		// The documents button stays hidden until DataBindTo binds a work order that is not new.
		this._documentsButton.setVisibility(View.GONE);
		this._documentsButton.setOnClickListener(this.documentsButton_OnClick);

		this._inputFieldsContainer.setOrientation(LinearLayout.VERTICAL);

		scrollViewFormInputFields.addView(this._inputFieldsContainer);

		Bundle extras = getIntent().getExtras();
		// Without extras the activity cannot know what to load, so it throws before any fetch
		// starts.
		if (extras == null)
		{
			throw new RuntimeException("InputFormActivity extras not provided.");
		}

		// The type extra drives every metadata lookup, field fetch and view choice below, and the
		// map intent passes it on.
		this._type = (Class<T>) extras.get("type");

		if(extras.containsKey("codeValue") && extras.getString("codeValue") != null)
		{
			// A code value is kept only when present and non-null. DataBindTo later applies it to
			// a work order's category.
			this._codeValue = extras.getString("codeValue");
		}

		// If ActivityModuleForm was given a RecordID, that indicates it's an edit. If not, it's an add. 
		if (extras.containsKey("recordID"))
			this._recordID = extras.getInt("recordID");

		// Edit mode depends only on whether a recordID extra was supplied. For example, recordID
		// 42 gives an edit of record 42, and no recordID gives an add.
		this._isEdit = this._recordID != null;


		// Parent and grandparent IDs are optional and are passed unchanged to the fetches and to
		// the map activity.
		if (extras.containsKey("parentID"))
			this._parentID = extras.getInt("parentID");

		if (extras.containsKey("grandparentID"))
			this._grandparentID = extras.getInt("grandparentID");

		
		// This status text stays until DataBindTo replaces it with "Fetching Fields..." and Create
		// later swaps it for the inputs.
		this.ShowText("Fetching Record...");
		
		if (this._isEdit)
		{
			// Class objects are compared by identity, so only these exact three classes show the
			// map button, not subclasses.
			if (this._type == WorkOrder.class || this._type == WorkOrderAsset.class || this._type == WorkOrderLocation.class)
				showInMapButton.setVisibility(View.VISIBLE);
		}
		else
		{
			ModuleMetaData moduleMetaData = this._metaData.GetFor(this._type, ModuleMetaData.class);
			// For an add, the title comes from module metadata plus " - Add"; for example, a
			// friendly name "Asset" gives "Asset - Add".
			this.setTitle(moduleMetaData.getUserFriendlyName() + " - Add");
		}

		if(this._type != WorkOrder.class)
		{
            this._documentsButton.setVisibility(View.GONE);
		}
		
		// Read state after the extras have been read
		ReadState();


	}

	/**
	 * On first creation, or after a configuration change that came before the record arrived, the
	 * record is fetched. Otherwise the retained object and tracker are rebound instead, so unsaved
	 * edits and their undo history survive rotation.
	 */
	private void ReadState()
	{

		// This returns the PreviousState built in onRetainNonConfigurationInstance, or null on a
		// first launch.
		PreviousState state = (PreviousState) getLastNonConfigurationInstance();

		// A retained state with no BusinessSource means the configuration changed before the
		// record arrived, so the fetch is simply started again.
		if (state == null || state.BusinessSource == null)
		{
			// Create new
			if (this._isEdit)
                this.GetExistingAsync(this._type, this._recordID, this._parentID, this._grandparentID);
			else
                this.GetNewAsync(this._type, this._parentID, this._grandparentID);
		}
		else
		{
			// Read from state
			if (state.BusinessSource != null)
			{
				// Rebinding re-requests field definitions and rebuilds the form from the retained
				// object, so the edited values are what the inputs show.
				this.DataBindTo(state.BusinessSource);
                // Field views are given the tracker in AddPropertyToForm, so the restored tracker
                // is the one they record into once the form is rebuilt.
                this._undotracker = state.Tracker;
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Besides packing the state, this refreshes the documents icon when the bound work order
		// reports an available document.
		if ((this._dataSource instanceof WorkOrder) &&
				(((WorkOrder)this._dataSource).getDocumentAvailable()))
		{
			// A document is available for the work order, so show the document-available icon
			this._documentsButton.setImageBitmap(this._pixelHelper.scaleImage(this, R.drawable.doc_attach_avail_32, this._documentsButton));
		}
		
		// The data source and tracker travel together, so the undo history still matches the
		// values in the object after recreation.
		PreviousState bag = new PreviousState();
		bag.BusinessSource = this._dataSource;
        bag.Tracker = this._undotracker;
		return bag;
	}

	/**
	 * Represents all of the state we need to retain during an orientation change
	 * (or other configuration change in which Activity may be destroyed and recreated)
	 */
	private class PreviousState
	{
		public T BusinessSource;
		public UndoTracker Tracker;
	}

    /** The record id. */
	Integer _recordID = null;

    /** The _parent id. */
    Integer _parentID = null;

    /** The _grandparent id. */
    Integer _grandparentID = null;

	/** The _is edit. */
	boolean _isEdit;

	/** The _code value. */
	String _codeValue = null;

	// **********************************************************
	// fetch & set stuff
	// **********************************************************

	private FetchTask<T> GetNewAsync(Class<T> type, Integer parentID, Integer grandParentID)
	{
		// On failure the error message replaces the form area and the spinner hides. On success
		// the new object is bound exactly like a fetched one.
		return _businessObjectFactory.GetNewAsync(parentID, grandParentID, type, new IFetchTaskResultHandler<T>()
		{

			@Override
			public void resultReceived(FetchTaskResult<T> result)
			{
				if (result.Error != null)
				{
                    ShowText(result.Error.getMessage());
                    _loading.setVisibility(View.INVISIBLE);
				}
				else
				{
                    DataBindTo(result.Value);
				}
			}
		});
	}

	private FetchTask<T> GetExistingAsync(Class<T> type, int recordID, Integer parentID, Integer grandParentID)
	{
		// recordID comes from _recordID, which ReadState only passes when _isEdit is true, so it
		// is never null here.
		return _businessObjectFactory.GetExistingAsync(recordID, parentID, grandParentID, type, new IFetchTaskResultHandler<T>()
		{

			@Override
			public void resultReceived(FetchTaskResult<T> result)
			{
				if (result.Error != null)
				{
					// A request that reached no server has no Response
					if(RESTCommunicationException.class.isInstance(result.Error) && ((RESTCommunicationException)result.Error).Response != null && ((RESTCommunicationException)result.Error).Response.StatusCode == 404)
					{
						// Only a response with status 404 gets the deleted-record message. Any
						// other failure, including one with no Response at all, shows the error's
						// own message.
						ShowText("Unable to locate record. Record may have been deleted by another user.");
						_loading.setVisibility(View.INVISIBLE);
					}
					else
					{
						ShowText(result.Error.getMessage());
						_loading.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					DataBindTo(result.Value);
				}
			}
		});
	}

	/**
	 * Data bind to.
	 *
	 * @param instanceToBindTo
	 *            the instance to bind to
     *
	 */
	public void DataBindTo(T instanceToBindTo)
	{
        // Binding may trigger Create twice for a work order opened with a code value: once when
        // the field definitions arrive and again when the category lookup succeeds after them.
        // Create clears the container first, so each run rebuilds the form from scratch.
        this._dataSource = instanceToBindTo;
		// Enabled or disable docs button
		if (!this._dataSource.IsNew && this._dataSource instanceof WorkOrder)
		{
            // Documents can only be attached to a work order that already exists on the server, so
            // new work orders keep the button hidden.
            this._documentsButton.setVisibility(View.VISIBLE);
		}
		if(this._dataSource instanceof WorkOrder)
		{
			if(((WorkOrder)this._dataSource).getDocumentAvailable())
			{
				// The documents icon changes to the document-available image when the work order
				// reports one.
				this._documentsButton.setImageBitmap(this._pixelHelper.scaleImage(this, R.drawable.doc_attach_avail_32, this._documentsButton));
			}
			// A code value from the launching intent sets the category code at once. Its category
			// type is then looked up asynchronously.
			if(this._codeValue != null)
			{
				((WorkOrder)this._dataSource).setCategoryCode(this._codeValue);
				// The pager asks for page 0 with a page size of 1, because only the first matching
				// coded value is used.
				this._categoryCodedValueFactory.GetAsync(WorkOrder.class, "CategoryCode", new IDataPager()
				{
					@Override
					public int getPageSize()
					{
						return 1;
					}

					@Override
					public int getPageNumber()
					{
						return 0;
					}
				}, null, _codeValue, new IPagedCollectionResultHandler<CategoryCodedValue>()
				{
					@Override
					public void resultReceived(PagedCollectionResult<CategoryCodedValue> categoryCodedValuePagedCollectionResult)
					{
						// An error, null items or an empty page leaves the category type unset and
						// the form as it is.
						if(categoryCodedValuePagedCollectionResult.Error != null || categoryCodedValuePagedCollectionResult.Items == null || categoryCodedValuePagedCollectionResult.Items.size() <= 0)
						{
							return;
						}

						((WorkOrder)_dataSource).setCategoryType(categoryCodedValuePagedCollectionResult.Items.get(0).getTypeValue());
						// Before the field definitions arrive, fields_received builds the form instead.
						if (_fieldPropertiesForObject != null)
							Create();
					}
				});
			}
		}
		// Get the fields
		this.ShowText("Fetching Fields...");
		// The field definitions arrive in fields_received, which stores them and runs Create.
		// Every bind therefore ends in a full form rebuild.
		this._fieldPropertyFactory.GetForAsync(this._type, this.fields_received);
	}

	private void Create()
	{
        // Clearing _fields and _validators together with the views keeps validation and
        // associated-field behavior tied to the current inputs only. Without this, entries from an
        // earlier build would stay in the lists.
        this._inputFieldsContainer.removeAllViews();
        this._fields.clear();
        this._validators.clear();
		// Retrieve custom fields and add inputs for those too
		final int clientID = this._clientProvider.GetCurrentRESTClient().getAutoNumber();
		final int moduleID = this._moduleTranslator.getModuleIDFrom(this._type);

		this._customFieldRepository.GetAllForAsync(new IPredicate<CustomField>()
		{
			@Override
			public boolean Evaluate(CustomField value)
			{
				// Only custom fields that are saved (IsOld), not pending add or delete, and belong
				// to the current client and module are shown.
				return !value.IsBeingAdded && !value.IsBeingDeleted && value.IsOld && value.ClientID == clientID && value.ModuleID == moduleID;
			}

		}, new IFetchTaskResultHandler<ArrayList<CustomField>>()
		{

			@Override
			public void resultReceived(FetchTaskResult<ArrayList<CustomField>> result)
			{
				if (result.Error != null)
				{
					ShowText(result.Error.getMessage());
					_loading.setVisibility(View.INVISIBLE);
				}
				else
				{

					// Metadata form fields come first in their given order, followed by the custom
					// fields.
					ArrayList<String> fieldsOnTheScreen = new ArrayList<String>();
					IMetaFormFields formFields = _metaData.GetFor(_type, IMetaFormFields.class);
					fieldsOnTheScreen.addAll(formFields.getFieldsToPutOnForm());

					// The custom fields are sorted in place by display name before their property
					// names are appended.
					Linq.Sort(result.Value, new ISelect<CustomField, Comparable>()
					{
						@Override
						public Comparable Select(CustomField item)
						{
							// Sort by display name; a name without a definition, skipped below, sorts by itself
							FieldProperty property = GetFieldPropertyFor(item.PropertyName);
							return property == null ? item.PropertyName : property.getDisplayName();
						}
					});

					List<String> properties = Linq.Select(result.Value, new ISelect<CustomField, String>()
					{
						@Override
						public String Select(CustomField item)
						{
							return item.PropertyName;
						}
					});

					fieldsOnTheScreen.addAll(properties);

					// Each name is resolved against the fetched definitions. Names with no
					// definition, or marked not for display, are skipped.
					for (int index = 0; index < fieldsOnTheScreen.size(); index++)
					{
						String fieldName = fieldsOnTheScreen.get(index);
						FieldProperty property = GetFieldPropertyFor(fieldName);

						if (property == null)
							continue;

						// Some fields shouldn't be displayed on the user interface
						if (property.shouldNotBeDisplayedOnUserInterface() == true)
							continue;

						if (property.getFieldType().equalsIgnoreCase("Double"))
						{
							// The current value is converted to Double, and a field whose value
							// equals exactly -99999.99 is left off the form. A null conversion
							// result is still shown.
							Double propertyValue = (Double) ConversionHelper.ConvertValueToType(_dataSource.getPropertyValue(property.getPropertyName()), Double.class);

                            if(propertyValue != null && propertyValue.doubleValue() == -99999.99)
                                continue;
						}

						AddPropertyToForm(property);
					}

					_buttonToolbar.requestFocus();
					// This runs after the loop because SetupAffectsOtherProperties hands the
					// freshly built _fields list to the associated-field behavior.
					SetupAffectsOtherProperties();
					// The spinner is hidden only after a successful build. The error branch above
					// hides it too, so it does not stay visible either way.
					_loading.setVisibility(View.INVISIBLE);
				}
			}
		});
	}


	/**
	 * This method inspects the web service version to control whether the
	 * 'Affects Other Properties on form functionality' should be enabled.
	 */
	private void SetupAffectsOtherProperties()
	{
		// Only let the work order screen do this
		if (_type.equals(WorkOrder.class) == false)
			return;

		// The associated-field behavior is only initialized when the server version reports
		// support. A version fetch error or a null version silently leaves it off.
		this._RESTVersionProvider.GetVersionAsync(new IFetchTaskResultHandler<RESTVersion>()
		{
			@Override
			public void resultReceived(FetchTaskResult<RESTVersion> result)
			{
				if (result.Error != null || result.Value == null)
					return;

				if (result.Value.HasCheckAssociatedFieldsSupport() == false)
					return;

				// Each rebuild in Create calls this again, so Init always receives the current
				// views and data source.
				_affectsOtherProperties.Init(_fields, _dataSource);
			}
		});
	}

	/**
	 * On activity result.
	 *
	 * @param requestCode
	 *            the request code
	 * @param resultCode
	 *            the result code
	 * @param intent
	 *            the intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{


		// Only results the documents composite recognizes are handled here; every other result
		// goes straight to the superclass.
		if (_documents.WillHandleOnActivityResult(requestCode, resultCode))
		{
			Uri uri = null;
			// For "add existing", the chosen document's Uri comes from the returned intent. For
			// other document requests, the composite's stored Uri is used. A cancelled result
			// leaves uri null.
			if (requestCode == DocumentsPopup.DOCUMENT_ADDEXISTING)
			{
				if (resultCode != RESULT_CANCELED)
				{
					if (intent == null)
						return;
					uri = intent.getData();
				}
			}
			else
			{
				if (resultCode != RESULT_CANCELED)
				{
					uri = this._documents.Uri;
				}
			}
			// Request code 0 is the map activity started in showInMapButton_OnClick. A cancelled
			// result for it returns without reaching the superclass.
			if (requestCode == 0 && resultCode == RESULT_CANCELED)
				return;

            // The composite receives the bound record and this activity along with the resolved
            // Uri.
            this._documents.HandleOnActivityResult(requestCode, resultCode, uri, this._dataSource, this);

		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	// **********************************************************
	// private methods
	// **********************************************************

	/**
	 * Show in map button click listener.
	 */
	View.OnClickListener showInMapButton_OnClick = new View.OnClickListener()
	{

		// when the button is clicked this will be called
		public void onClick(View v)
		{
			Intent mapActivity = new Intent(ActivityModuleForm.this, ActivityMap.class);
			// The map activity receives the same type and whichever of the three IDs are set,
			// mirroring this form's own extras.
			mapActivity.putExtra("type", ActivityModuleForm.this._type);

			if (ActivityModuleForm.this._recordID != null)
				mapActivity.putExtra("recordID", ActivityModuleForm.this._recordID);

			if (ActivityModuleForm.this._parentID != null)
				mapActivity.putExtra("parentID", ActivityModuleForm.this._parentID);

			if (ActivityModuleForm.this._grandparentID != null)
				mapActivity.putExtra("grandparentID", ActivityModuleForm.this._grandparentID);

			startActivityForResult(mapActivity, 0);
		}

	};

	/**
	 * Documents button click listener.
	 */
	View.OnClickListener documentsButton_OnClick = new View.OnClickListener()
	{

		// when the button is clicked this will be called
		public void onClick(View v)
		{
			// The popup works on the bound record and is given the composite's current Uri.
			DocumentsPopup popup = new DocumentsPopup(ActivityModuleForm.this, ActivityModuleForm.this._dataSource, ActivityModuleForm.this._injector,
                    ActivityModuleForm.this._documents.Uri);
			popup.Show();
		}

	};

	/** The _save button. */
    private ImageButton _saveButton;

	/** The _documents button. */
    public ImageButton _documentsButton;

	/** The fields received. */
	IFetchTaskResultHandler<ArrayList<FieldProperty>> fields_received = new IFetchTaskResultHandler<ArrayList<FieldProperty>>()
	{
		public void resultReceived(FetchTaskResult<ArrayList<FieldProperty>> result)
		{
			if (result.Error != null)
			{
				ShowText(result.Error.getMessage());
				_loading.setVisibility(View.INVISIBLE);
			}
			else
			{
                // The definitions are stored before Create runs, because the category lookup in
                // DataBindTo checks this field to decide whether it may rebuild the form itself.
                _fieldPropertiesForObject = result.Value;
                Create();
			}
		};
	};

	/**
	 * Save button click listener.
	 */
	View.OnClickListener saveButton_OnClick = new View.OnClickListener()
	{
		public void onClick(View v){
			Save();
		}
	};

	/**
	 * Save.
	 */
	private void Save()
	{
		// Validation runs over every validator the current input views were given. Only an empty
		// result list allows a save.
		List<ValidationResult> results = AbstractValidator.validateAll(_validators);

		if (results.size() == 0)
		{
			_dataSource.SaveAsync(businessBase_SaveComplete);
			// Disabling the button stops a second save until businessBase_SaveComplete re-enables
			// it.
			_saveButton.setEnabled(false);
			_loading.setVisibility(View.VISIBLE);
		}
		else
		{
			// At most three messages are joined. The toast lasts 1000 ms plus 1500 ms per message
			// shown; for example, five failures show three messages for 1000 + 4500 = 5500 ms.
			String allMessages = "";
			int count = 0;
			for (ValidationResult validationResult : results)
			{
				if (count > 0)
					allMessages += "\n\r";

				allMessages += validationResult.getMessage();
				count++;
				if (count == 3)
					break;
			}

			int duration = 1000 + (1500 * count);
			HelperMethods.LongToastShow(this, allMessages, duration);
		}
	}

	/** The business base_ save complete. */
	IFetchTaskResultHandler<RESTResponse> businessBase_SaveComplete = new IFetchTaskResultHandler<RESTResponse>()
	{
		public void resultReceived(FetchTaskResult<RESTResponse> result)
		{
			// The button and spinner are reset before any outcome is handled, so they recover on
			// errors too.
			_saveButton.setEnabled(true);
			_loading.setVisibility(View.INVISIBLE);

			if (result.Error != null)
			{
				MessageLog.Insert("ERROR in businessBase_SaveAsync", result.Error);
				HelperMethods.LongToastShow(getApplicationContext(), result.Error.getMessage());
			}
			else
			{
				RESTResponse saveResult = result.Value;

				if (saveResult.Success == true)
				{
					// Clear the changelist
                    _undotracker.Clear();

					Intent resultData = new Intent();
					// The caller receives the saved record's auto number as newID.
					resultData.putExtra("newID", _dataSource.getAutoNumber());

					// Without a parent activity, the form sets its own result and closes. When
					// embedded, the result goes to the parent, and a module with child types stays
					// open, rebuilt through DataBindTo, instead of finishing.
					if (getParent() == null)
					{
						setResult(RESULT_OK, resultData);

						if (_type.equals(WorkOrder.class))
						{
							HelperMethods.LongToastShow(ActivityModuleForm.this, "Work Order Created: " + ((WorkOrder) _dataSource).getWorkOrderNumber());
						}

						finish();
					}
					else
					{
						getParent().setResult(RESULT_OK, resultData);

						HelperMethods.LongToastShow(getApplicationContext(), "Record Saved");

						ModuleMetaData moduleMetaData = _metaData.GetFor(_type, ModuleMetaData.class);

						if (moduleMetaData.getChildTypes().size() == 0)
							finish();
						else
                            DataBindTo(_dataSource);
					}
				}
				// 409 Conflict: the server may offer choices to resolve the conflict
				else if (saveResult.StatusCode == 409)
				{
					try
					{

						// The conflict response body is translated into a SaveResponse. Reading
						// the entity content can throw the IOException caught below.
						RESTCallResult<SaveResponse> saveResponse = (new SaveResponseTranslator(new ConverterProvider())).Process(saveResult.Response, saveResult.Response
								.getEntity().getContent());

						// Only the first conflict is considered, and only when its ChoiceType is
						// "Choice". Anything else falls back to the response description.
						if ((saveResponse.Content != null) && (saveResponse.Content.Conflicts != null) && (saveResponse.Content.Conflicts.size() > 0)
								&& (saveResponse.Content.Conflicts.get(0).ChoiceType.equals("Choice")))
						{
							final ConflictChoice conflict = saveResponse.Content.Conflicts.get(0);

							// Builds the dialog to display the choices to resolve
							// the conflict
							final ArrayList<Choice> items = conflict.Choices;
							// Descriptions are copied in list order, so the index the dialog
							// reports maps directly back into items.
							String[] itemsAsString = new String[items.size()];

							for (int i = 0; i < items.size(); i++)
							{
								itemsAsString[i] = items.get(i).Description;
							}

							AlertDialog.Builder builder = new AlertDialog.Builder(ActivityModuleForm.this);
							builder.setTitle("Make your selection");
							builder.setItems(itemsAsString, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int itemIndex)
								{
									Choice choice = items.get(itemIndex);
                                    // The chosen resolution is recorded on the object and Save
                                    // runs again, so validation repeats before the retry is sent.
                                    _dataSource.SetConflictResolution(conflict.ConflictId, choice.ChoiceId);
                                    Save();
								}
							});

							AlertDialog alert = builder.create();
							alert.show();
						}
						else
						// No Conflict choices found for resolution
						{
							String warningMessage = "Failed to save object - Response not supported";
							// The log gets a fixed warning, while the user sees the server's
							// description.
							MessageLog.Insert(warningMessage, "Unexpected Conflicts");
							HelperMethods.LongToastShow(ActivityModuleForm.this, saveResult.Description);
						}
					}
					// Translating the conflict content failed
					catch (IOException e)
					{
						MessageLog.Insert("Failed to save object (Translating Conflicts)", e);
						HelperMethods.LongToastShow(ActivityModuleForm.this, saveResult.Description);
					}
				}
				else
				{
					MessageLog.Insert("Failed to save object", saveResult.Description);
					HelperMethods.LongToastShow(ActivityModuleForm.this, saveResult.Description);
				}
			}

		}

	};

	/**
	 * Gets the field property for.
	 *
	 * @param fieldName
	 *            the field name
	 * @return the field property for
	 */
	private FieldProperty GetFieldPropertyFor(String fieldName)
	{
		// The search is linear and case-insensitive, and the first match wins. It requires
		// _fieldPropertiesForObject to be set, which holds because Create runs only after
		// fields_received stores it.
		for (int i = 0; i < _fieldPropertiesForObject.size(); i++)
		{
			FieldProperty fieldProperty = _fieldPropertiesForObject.get(i);
			if (fieldProperty.getPropertyName().equalsIgnoreCase(fieldName))
				return fieldProperty;
		}

		return null;
	}

	/**
	 * Adds the property to form.
	 *
	 * @param property
	 *            the property
	 */
	private void AddPropertyToForm(FieldProperty property)
	{
		// A field type with no matching view gets a placeholder TextView naming the property and
		// type. It gets no tracker and is not added to _fields.
		FieldPropertyInputViewBase fieldView = GetViewFor(property);
		View viewToAdd = fieldView;

		if (viewToAdd == null)
		{
			TextView textView = new TextView(this);
			textView.setText(property.getPropertyName() + " goes here. (" + property.getFieldType() + ")");
			viewToAdd = textView;
		}
		else
		{
            // Every real input shares the activity's tracker, so menu undo and redo reach edits
            // made in any field. MatchFieldToObject then loads the current value.
            fieldView.UndoTracker = this._undotracker;
            fieldView.MatchFieldToObject();
		}

		// Boolean inputs get no separate header. A placeholder (null fieldView) is not an instance
		// of that class, so it still gets one.
		if (!(fieldView instanceof FieldPropertyBooleanInputView))
		{
			// Add header
			TextView header = new TextView(this);
			// A required field's header ends with " *"; for example, a required display name
			// "Status" shows as "Status *".
			if (property.isRequired())
				header.setText(property.getDisplayName() + " *");
			else
				header.setText(property.getDisplayName());
            this._inputFieldsContainer.addView(header);
		}

        this._inputFieldsContainer.addView(viewToAdd);

		// Only real input views are kept, since _fields is what the associated-field behavior
		// receives.
		if (fieldView != null)
			this._fields.add(fieldView);

	}

	/** The _fields. */
	private ArrayList<FieldPropertyInputViewBase> _fields = new ArrayList<FieldPropertyInputViewBase>();

	/**
	 * Determines what type of control should appear on screen for the
	 * FieldProperty, creates the control and returns it.
	 *
	 * @param property
	 *            the prop
	 * @return FieldPropertyInputViewBase
	 */
	private FieldPropertyInputViewBase GetViewFor(FieldProperty property)
	{
		// Type-specific custom inputs from metadata take priority over the generic mapping below.
		// Either the metadata or its result may be null.
		IMetaCustomInputFields customInputFields = _metaData.GetFor(_type, IMetaCustomInputFields.class);
		FieldPropertyInputViewBase customField = null;
		
		if (customInputFields != null)
		{
			customField = customInputFields.CheckForCustomInput(this, property, _dataSource, _validators);

			if (customField != null)
				return customField;
		}

		// The mapping is case-insensitive: String gives single-line text, Memo gives multi-line
		// text, CodeForCodeType gives a code picker, Date and Time give their own views, Double
		// and Integer share one numeric view, Boolean gives its own view, and any other type gives
		// null.
		return (property.getFieldType().equalsIgnoreCase("String")) ? new FieldPropertyTextInputView(this, property, this._dataSource, false, this._validators) : (property
				.getFieldType().equalsIgnoreCase("Memo")) ? new FieldPropertyTextInputView(this, property, this._dataSource, true, this._validators) : (property.getFieldType()
				.equalsIgnoreCase("CodeForCodeType")) ? new FieldPropertyCodeTypeInputView(this._type, this, property, this._dataSource, this._validators) : (property
				.getFieldType().equalsIgnoreCase("Date")) ? new FieldPropertyDateInputView(this, property, this._dataSource, this._validators) : (property.getFieldType()
				.equalsIgnoreCase("Time")) ? new FieldPropertyTimeInputView(this, property, this._dataSource, this._validators) : (property.getFieldType().equalsIgnoreCase("Double") || property
				.getFieldType().equalsIgnoreCase("Integer")) ? new FieldPropertyDoubleInputView(this, property, this._dataSource, this._validators) : (property.getFieldType()
				.equalsIgnoreCase("Boolean")) ? new FieldPropertyBooleanInputView(this, property, this._dataSource, this._validators) : null;
	}

	/**
	 * Show text.
	 *
	 * @param text
	 *            the text
	 */
	protected void ShowText(String text)
	{
        // All container content, including built inputs, is replaced by the single message.
        this._inputFieldsContainer.removeAllViews();
		TextView view = new TextView(this);
		view.setText(text);
        this._inputFieldsContainer.addView(view);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.moduleform_menu, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
		case R.id.moduleform_itemUndo:
			// The shared tracker undoes the most recent edit from any field. An empty history only
			// shows a toast.
			if (_undotracker.CanUndo())
			{
                _undotracker.Undo();
			}
			else
			{
				HelperMethods.LongToastShow(this, "No items left to undo");
			}
			return true;

		case R.id.moduleform_itemRedo:
			if (_undotracker.CanRedo())
			{
                _undotracker.Redo();
			}
			else
			{
				HelperMethods.LongToastShow(this, "No items left to redo");
			}
			return true;
		case R.id.moduleform_itemToHub:
			returnToHub();
			return true;
		case R.id.moduleform_itemHelp:
			String helpUrl = "";
			// Adding a work order opens one help page. Every other case, including editing a work
			// order, opens the other.
			if(_type.equals(WorkOrder.class) && !_isEdit )
			{
                helpUrl = "http://help.example/webhelp/mobile/android/mobilework/v13/onphone/index.html#28039.htm";
			}
			else
			{
                helpUrl = "http://help.example/webhelp/mobile/android/mobilework/v13/onphone/index.html#28041.htm";
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
            startActivity(browserIntent);
			return true;
		default:
			// Unknown items are reported as handled as well.
			return true;
		}
	}

	@Override
	public void onBackPressed()
	{

		// Check for unsaved data and prompt the user before quitting
		if (this._undotracker.CanUndo())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityModuleForm.this);
			builder.setMessage("There are unsaved changes. Are you sure you want to leave this record and abandon your changes?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// The outer class's super call is needed here, because calling onBackPressed
					// would run this override again and reopen the dialog.
					ActivityModuleForm.super.onBackPressed();
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// Declining only closes the dialog and leaves the form and its history
					// untouched.
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// The preference keeps the last saved work order's auto number as text, for example 1234
		// becomes "1234". Records with an auto number of 0 or less are not stored.
		if (this._type == WorkOrder.class)
		{
			if (this._dataSource != null && this._dataSource.getAutoNumber() > 0)
			{
                this._preferences.setStoredValue("LastWorkOrderID", "" + this._dataSource.getAutoNumber());
			}
		}
	}
}
