package com.solrerix.mobile.gis;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.Callout;
import com.esri.android.map.Layer;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.io.OnSelfSignedCertificateListener;
import com.esri.core.io.SelfSignedCertificateHandle;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.identify.IdentifyParameters;
import com.esri.core.tasks.ags.identify.IdentifyResult;
import com.esri.core.tasks.ags.identify.IdentifyTask;
import com.google.inject.Inject;
import com.solrerix.Pixels;
import com.solrerix.concurrency.FetchTask;
import com.solrerix.concurrency.FetchTaskResult;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.concurrency.ISimpleTaskResultHandler;
import com.solrerix.concurrency.SimpleTask;
import com.solrerix.concurrency.SimpleTaskResult;
import com.solrerix.data.IRepository;
import com.solrerix.logging.MessageLog;
import com.solrerix.mobile.ActivityBase;
import com.solrerix.mobile.ActivityModuleForm;
import com.solrerix.mobile.HelperMethods;
import com.solrerix.mobile.R;
import com.solrerix.mobile.gis.business.IdentifyResultDetail;
import com.solrerix.mobile.gis.business.MapExtentRepository;
import com.solrerix.mobile.gis.business.MapSettings;
import com.solrerix.rest.BusinessObjectFactory;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.ICurrentRESTClientProvider;
import com.solrerix.rest.IDataPager;
import com.solrerix.rest.IPagedCollectionResultHandler;
import com.solrerix.rest.IUserNameProvider;
import com.solrerix.rest.PagedCollectionResult;
import com.solrerix.rest.RESTCommunicationException;
import com.solrerix.rest.RESTResponse;
import com.solrerix.rest.SystemSettings;
import com.solrerix.rest.SystemSettingsFactory;
import com.solrerix.rest.gis.MapService;
import com.solrerix.rest.gis.MapServiceDetailLayer;
import com.solrerix.rest.gis.MapServiceDetailsLayerFactory;
import com.solrerix.rest.gis.MapServiceFactory;
import com.solrerix.rest.gis.MapSetupService;
import com.solrerix.rest.work.CategoryCodedValue;
import com.solrerix.rest.work.CategoryCodedValueFactory;
import com.solrerix.rest.work.WorkOrder;
import com.solrerix.rest.work.WorkOrderAsset;
import com.solrerix.rest.work.WorkOrderLocation;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ActivityMap extends ActivityBase {
	private TextView _txtWorkOrderId = null;
	/**
	 * Set when the setup-details fetch came back with an error or a null value; the Settings menu
	 * item uses it to open even though the map never loaded.
	 */
	private boolean _lastSettingsFetchErrored;
	/**
	 * Set once a bookmark search or an address lookup has positioned the map, so the detail-layer
	 * callback does not then replace that view with the saved extent.
	 */
	private boolean _isExtentAlreadySet;
	private SolrerixMapView _map = null;
	private MapSetupDetails _details = null;
	private ProgressBar _loading;
	private String _geometryService;
	private String _streetNameFieldInLocator;
	/**
	 * Map-coordinate point of the latest identify tap; the identify callout is anchored here.
	 */
	private Point _currentLocation;

    @Inject
	private MapSettings _mapSettings;

	private ProgressDialog _progressDialog;
	
	/**
	 * Default tap modes read by TapButton_Clicked to preselect an option; the setDefaultTapTo*
	 * methods only ever set them to true.
	 */
	private boolean _defaultTapToAsset = false;
	private boolean _defaultTapToGraphic = false;
	
	/**
	 * Stays 0 when the map is browsed freely; GIVEN_WORKID turns on the chaining between asset and
	 * location queries, and GIVEN_ASSETID marks a single-asset plot.
	 */
	private int _queryType = 0;
	private static final int GIVEN_WORKID = 10;
	private static final int GIVEN_ASSETID = 20;
	
	private static final double SEARCH_RADIUS = 5.0;
	
	/**
	 * Identify results from every queried service, added as each answer arrives; a new list is
	 * created on each identify tap.
	 */
	private ArrayList<IdentifyResult> _identifyResultList;
	private Spinner _customIdentifySpinner;
	private ImageView _showIdentifyDetailsbutton;
	private int _identifyResultPosition = 0;
	/**
	 * Number of identify tasks started for the current tap; _identifyCounter counts the answers,
	 * failures included, so the last answer is the one where the two are equal.
	 */
	private int _identifyToBeFetched;
	private int _identifyCounter;
	
	/**
	 * Per-batch asset counters: plotAsset increments _assetsFetched, onFetchDetailLayers
	 * increments _errorsFetchingAssets, and the batch is finished when _assetsFetched reaches
	 * _assetsToFetch.
	 */
	private int _assetsFetched;
	private int _assetsToFetch;
	private int _errorsFetchingAssets;
	/**
	 * Set once the locations or the assets of the work order have been queried, so neither query
	 * starts the other a second time.
	 */
	private boolean _isLocationsPlotted;
	private boolean _isAssetsPlotted;
	
	private String _workOrderNumber;
	/**
	 * Work order from the launching intent; null means free browsing, which Map_StatusChanged uses
	 * to decide whether to restore the saved extent.
	 */
	private Integer _workOrderID;
	/**
	 * Pending add-to-work-order state: _addType is "Point", "Address" or "Asset", and the point,
	 * address map or identify result matching that type is kept until the new location or asset
	 * record arrives.
	 */
	private String _addType;
	private Integer _addWorkOrderID;
	private Point _addPoint;
	private HashMap<String, String> _addAddress;
	private IdentifyResult _addAsset;
	/**
	 * Base URL of the work map service; onFetchDetailLayers appends a slash and a layer index to
	 * it to build feature query URLs.
	 */
	private String _queryURL;
	private Callout _callout;
	
	private Integer _assetID;
	private Integer _locationID;
	
	private boolean _isPerformingAddressLookup;
	private boolean _isShowingInMap;
	
	/**
	 * Stays null if the detail-layer fetch fails, and queryAllAssets then refuses to run.
	 */
	private ArrayList<MapServiceDetailLayer> _allMapServiceDetailLayersForCurrentWorkService;
	
	private MapServiceDetailLayer _selectDetailLayer;
	/**
	 * WKIDs compared before projecting: the operational one comes from system settings and the
	 * base-map one is read from the map's spatial reference on each use.
	 */
	private Integer _operationalWKID;
	private Integer _baseMapWKID;
	
	/**
	 * Toggled by GetLocationFromGPS so that onResume, on return from the location settings screen,
	 * checks GPS once more and then stops asking.
	 */
	private boolean _isRedirectingToGPSSetting = false;

    @Inject
	BusinessObjectFactory _businessObjectFactory;
    @Inject
	IRepository<Bookmark> _bookmarkRepository;
    @Inject
    IUserNameProvider _userNameProvider;
    @Inject
    ICurrentRESTClientProvider _currentRESTClientProvider;
    @Inject
	MapSetupDetailsFactory _mapSetupDetailsFactory;
    @Inject
	Pixels _pixelHelper;
    @Inject
	CategoryCodedValueFactory _categoryFactory;
    @Inject
	LocatorService _locator;
    @Inject
	MapServiceDetailsLayerFactory _mapServiceDetailsLayerFactory;
    @Inject
	MapServiceFactory _mapServiceFactory;
    @Inject
	SystemSettingsFactory _systemSettingsFactory;

	/*
	 * Called on start-up
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		// Runs in parallel with the map setup fetch; until its answer arrives the WKID, geometry
		// service and street-field values are null, and the projection and street-field steps are
		// skipped.
		getSystemSettings();
		
		_txtWorkOrderId = (TextView) findViewById(R.id.label_workOrderId);

		ImageButton btnLayers = (ImageButton) findViewById(R.id.btn_layers);
		btnLayers.setOnClickListener(LayersButton_Clicked);
		// Each toolbar button gets its icon scaled to the button and the button itself scaled by
		// the same helper.
		btnLayers.setImageBitmap(_pixelHelper.scaleImage(this, R.drawable.contents_window_draped_layers32, btnLayers));
		_pixelHelper.scaleView(btnLayers);
		
		ImageButton btnLocation = (ImageButton) findViewById(R.id.btn_mylocation);
		btnLocation.setOnClickListener(LocationButton_Clicked);
		btnLocation.setImageBitmap(_pixelHelper.scaleImage(this, android.R.drawable.ic_menu_mylocation, btnLocation));
		_pixelHelper.scaleView(btnLocation);
		
		ImageButton btnBookmark = (ImageButton) findViewById(R.id.btn_bookmark);
		btnBookmark.setOnClickListener(BookmarkButton_Clicked);
		btnBookmark.setImageBitmap(_pixelHelper.scaleImage(this, android.R.drawable.ic_menu_myplaces, btnBookmark));
		_pixelHelper.scaleView(btnBookmark);
		
		_buttonTap = (ImageButton) findViewById(R.id.btn_tap);
		// Starts with the first tap icon, the asset/identify mode, which matches option 0.
		_buttonTap.setImageBitmap(_pixelHelper.scaleImage(this, TapIcons[0], _buttonTap));
		_pixelHelper.scaleView(_buttonTap);

		_loading = (ProgressBar) findViewById(R.id.Map_progress);

		// Static hook that lets the bookmarks screen zoom this map; the flag it sets keeps the
		// later extent-restore step from overriding the chosen bookmark.
		ActivityBookmarks.searchHandler = new ISearchResultHandler() {
			@Override
			public void showExtent(Envelope envelope) {
				_isExtentAlreadySet = true;
				_map.setExtent(envelope);
			}
		};

		_map = (SolrerixMapView) findViewById(R.id.map);
		// Map state kept across a configuration change by onRetainNonConfigurationInstance; it is
		// null on a fresh start.
		Object init = getLastNonConfigurationInstance();
		if (init != null)
			_map.restoreState((String)init);

		// Dismissed by GetMapDetailsAsync whichever way the fetch ends.
		_progressDialog = ProgressDialog.show(this, "Please wait.", "Loading the Map Service...", true);
		_progressDialog.setCancelable(true);

        /*
		 * Accepts a self-signed server certificate only while it is within
		 * its validity period.
		 */
		SelfSignedCertificateHandle.setOnSelfSignedCertificateListener(new OnSelfSignedCertificateListener() {

			@Override
			public boolean checkServerTrusted(X509Certificate[] chain,
					String authType) {
				// Only the first certificate of the chain is checked, and only for its validity
				// dates; any exception, including one from an empty chain, makes the method return
				// false.
				try {
					chain[0].checkValidity(); // will successfully verify
					return true;
				} catch (Exception e) {
				}
				return false;
			}
		});

		// Asynchronous; the retry dialog calls the same method with the same handler.
		_mapSetupDetailsFactory.GetAllFor(this, _mapSettings, GetMapDetailsAsync);
	}
	
	IFetchTaskResultHandler<MapSetupDetails> GetMapDetailsAsync = new IFetchTaskResultHandler<MapSetupDetails>() {
		
		@Override
		public void resultReceived(FetchTaskResult<MapSetupDetails> result) {
			_progressDialog.dismiss();
			
			// A non-null AdditionalInfo is treated as a fatal message: it is shown, logged and the
			// activity closes without offering a retry.
			if (result.AdditionalInfo != null) {
					_loading.setVisibility(View.INVISIBLE);
					
					HelperMethods.LongToastShow(ActivityMap.this, result.AdditionalInfo, Toast.LENGTH_LONG);
					
					MessageLog.Insert("LinkToMapServiceForWork", result.AdditionalInfo);
					finish();
			}
			else {
				// An error and a missing value are handled the same way: the user can retry or
				// cancel, and _details may stay null.
				_lastSettingsFetchErrored = (result.Error != null || result.Value == null);
				_details = result.Value;

				if (_lastSettingsFetchErrored) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMap.this);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle("Unable to Load the Map");
					builder.setMessage("The map could not be loaded. Would you like to retry?");
					builder.setPositiveButton("Retry", RetryMapLoadRetry_Click);
					builder.setNegativeButton("Cancel", RetryMapLoadCancel_Click);
					builder.show();
					return;
				}
				else {

					/*
					 * Hand the map setup details to the map view.
					 */
					_map._details = _details;

					// Only runs once _details is known to be non-null, which initializeMap and the
					// later callbacks depend on.
					initializeMap();
				}

			}
		}
	};

	DialogInterface.OnClickListener RetryMapLoadRetry_Click = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialogInterface, int n) {
			// Same handler again, so a successful retry continues through initializeMap as usual.
			_mapSetupDetailsFactory.GetAllFor(ActivityMap.this, _mapSettings, GetMapDetailsAsync);
		}
	};

	/*
	 * RETRY MAP LOAD CANCEL CLICKED
	 */
	DialogInterface.OnClickListener RetryMapLoadCancel_Click = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialogInterface, int n) {
			_loading.setVisibility(View.INVISIBLE);
			HelperMethods.LongToastShow(ActivityMap.this, "The map could not be loaded at this time.");
			// Cancelling the retry closes the map because nothing can be shown without setup
			// details.
			finish();
		}
	};

	/**
	 * This is the place where the application goes to use the map service
	 */
	private void initializeMap() {

		// Hidden again by Map_StatusChanged once the map initializes or fails, or by the
		// detail-layer callback on error.
		_loading.setVisibility(View.VISIBLE);

		float opacity = 1;
		for (MapService service : _details.mapServices) {
			/*
			 * Opacity may be stored as a fraction (0 to 1) or as a percentage
			 * (above 1); 0 means fully opaque.
			 */
			if (service.getOpacity() == 0)
			{
				opacity = 1;
			} else if (service.getOpacity() <= 1) {
				opacity = service.getOpacity();
			} else if (service.getOpacity() > 1) {
				// Worked values: 0 gives 1, 0.4 stays 0.4, 75 gives 0.75; a stored value of
				// exactly 1 falls into the fraction branch and stays fully opaque.
				opacity = service.getOpacity() / (float)100.0;
			}

			if (service.getIsTiled()) {
				ArcGISTiledMapServiceLayer tiledlayer = new ArcGISTiledMapServiceLayer(service.getUrl());
				// set opacity of the tiled layer (0 to 1)
				tiledlayer.setOpacity(opacity);

				// The layer ID is stored on the service so that the identify tap can match visible
				// map layers back to services.
				service.setLayerID((int) tiledlayer.getID());
				_map.addLayer(tiledlayer);
			} else {
				ArcGISDynamicMapServiceLayer dynamicLayer = new ArcGISDynamicMapServiceLayer(service.getUrl());
				// set opacity of the dynamic layer (0 to 1)
				dynamicLayer.setOpacity(opacity);

				service.setLayerID((int) dynamicLayer.getID());
				_map.addLayer(dynamicLayer);
			}
		}

		// Attempt to get the URL of the Map Service linked to Work.
		_mapServiceFactory.GetExistingAsync(_details.linkToMapServiceForWork, SpecificMapService_Fetched);

		// On click event of the Tap button
		_buttonTap.setOnClickListener(TapButton_Clicked);

		// Set watch on map to see if it has been loaded
		_map.setOnStatusChangedListener(Map_StatusChanged);

		// Its callback is where plotting for a passed-in record begins.
		_mapServiceDetailsLayerFactory.GetAllAsync(_details.linkToMapServiceForWork, GetMapServiceDetailsLayerAsync);
	}

	IFetchTaskResultHandler<ArrayList<MapServiceDetailLayer>> GetMapServiceDetailsLayerAsync = new IFetchTaskResultHandler<ArrayList<MapServiceDetailLayer>>() {
		
		@Override
		public void resultReceived(FetchTaskResult<ArrayList<MapServiceDetailLayer>> result) {
			// On failure the detail-layer list stays null, but the extras are still processed
			// below.
			if (result.Error != null) {
				HelperMethods.LongToastShow(ActivityMap.this, "Failed loading the Map Service Detail Layer: ", Toast.LENGTH_LONG);
				MessageLog.Insert("MAP SERVICE DETAILS", "Failed loading the Map Service Detail Layer ");
				_loading.setVisibility(View.INVISIBLE);
			}
			else {
				_allMapServiceDetailLayersForCurrentWorkService = result.Value;
			}
			
			// Intent extras switch the screen from free browsing to showing one record and its
			// work order.
			Bundle extras = getIntent().getExtras();
			
			if (extras != null) {
				_isShowingInMap = true;
				_defaultTapToAsset = false;
	
				// The "type" extra carries a class object and selects which record kind recordID
				// refers to.
				Class<? extends EditableBusinessBase> type = (Class<? extends EditableBusinessBase>)extras.get("type");
				Integer recordID = null;
				Integer parentID = null;
				// Keys are checked first so a missing ID stays null instead of becoming 0.
				if (extras.containsKey("recordID"))
					recordID = extras.getInt("recordID");
				if (extras.containsKey("parentID"))
					parentID = extras.getInt("parentID");
	
				// For a work order, recordID is the work order itself; for a location or asset,
				// parentID is its work order.
				if (type == WorkOrder.class) {
					_workOrderID = recordID;
	
					// Clears earlier graphics before new results are plotted.
					_map.prepareGraphicsLayer();
					beginQueryForWorkOrder();
				} else if (type.equals(WorkOrderLocation.class)) {
					_locationID = recordID;
					_workOrderID = parentID;
	
					_map.prepareGraphicsLayer();
					queryExistingLocation();
				} else if (type.equals(WorkOrderAsset.class)) {
					_assetID = recordID;
					_workOrderID = parentID;
	
					// Marks a single-asset plot so the work-order chaining in plotAsset stays off.
					_queryType = GIVEN_ASSETID;
					_map.prepareGraphicsLayer();
	
					_progressDialog = ProgressDialog.show(ActivityMap.this,
							"Please wait.",
							"Query is being performed...", true);
					_progressDialog.setCancelable(true);
					
					_businessObjectFactory.GetExistingAsync(_assetID, _workOrderID, null, WorkOrderAsset.class, WorkOrderAsset_Received);
				}
	
				// The number comes from a blocking lookup and is null when the ID is missing or
				// the lookup fails.
				_txtWorkOrderId.setText("Work Order # " + fetchWorkOrderNumber(_workOrderID));
				_txtWorkOrderId.setTextColor(Color.BLACK);
				_txtWorkOrderId.setVisibility(View.VISIBLE);
			} else {
				// refresh tap icon
				setDefaultTapToAsset();
				if (!_isExtentAlreadySet) {
					restoreMapExtent();
				}
			}
		}
	};

	IFetchTaskResultHandler<WorkOrderAsset> WorkOrderAsset_Received = new IFetchTaskResultHandler<WorkOrderAsset>() {
		
		@Override
		public void resultReceived(FetchTaskResult<WorkOrderAsset> result) {
			if (result.Error == null) {
				WorkOrderAsset asset = result.Value;
				// Setting the expected count to one makes plotAsset's completion check run after
				// this asset; -1 tells it no locations were plotted first.
				_assetsToFetch = 1;

				plotAsset(asset, -1, false);
			}
		}
	};
	
	IFetchTaskResultHandler<MapService> SpecificMapService_Fetched = new IFetchTaskResultHandler<MapService>() {
		
		@Override
		public void resultReceived(FetchTaskResult<MapService> result) {
			if (result.Error == null) {
				// Any error leaves _queryURL null.
				_queryURL = result.Value.getUrl();
			}
		}
	};

	/**
	 * Map is ready to be used
	 */
	OnStatusChangedListener Map_StatusChanged = new OnStatusChangedListener() {
		/**
		 * When map initialized loading icon is set to invisible
		 */
		@Override
		public void onStatusChanged(Object source, STATUS status) {
			if (status == OnStatusChangedListener.STATUS.INITIALIZED) {
				// With a work order the plotting code sets the extent, so the saved extent is
				// restored only when browsing freely.
				if (_workOrderID == null)
					restoreMapExtent();
				_loading.setVisibility(View.INVISIBLE);
			} else if (status == OnStatusChangedListener.STATUS.INITIALIZATION_FAILED) {
				HelperMethods.LongToastShow(ActivityMap.this, "Map Initialization Failed");
				_loading.setVisibility(View.INVISIBLE);
				// The screen closes when the base map cannot initialize.
				finish();
			}
		}
	};
	
	/**
	 * Handles the result from the dialog after a user has clicked a button for
	 * adding this map entity to a work order
	 */
	IWorkOrderDialogResultHandler WorkOrderDialogResult_Received = new IWorkOrderDialogResultHandler() {
		
		@Override
		public void AddToWorkOrder(String addType, boolean addToCurrentWorkOrder) {
			// Kept for onActivityResult and WorkOrderLocation_Sent, which pick the record type
			// from it after the asynchronous steps.
			_addType = addType;
			// User is adding point/address/asset to a new work order
			if (!addToCurrentWorkOrder) {
				// User is adding Point/address to NEW work order		
				if (addType.equals("Point") || addType.equals("Address")) {
					Intent newWorkOrderIntent = new Intent(ActivityMap.this, ActivityModuleForm.class);
					newWorkOrderIntent.putExtra("type", WorkOrder.class);

					// The new work order's ID comes back in onActivityResult under
					// WORK_ORDER_ID_REQUEST_CODE, which then creates the location record.
					startActivityForResult(newWorkOrderIntent, WORK_ORDER_ID_REQUEST_CODE);
				} else {
					if (!_progressDialog.isShowing()) {
						_progressDialog = ProgressDialog.show(ActivityMap.this, "Please wait.", "Opening form to create new Work Order...", true);
						_progressDialog.setCancelable(true);
					}
					
					// For an asset the category code must be found first, so the detail layers are
					// fetched to map the identified layer to an asset inventory ID.
					_mapServiceDetailsLayerFactory.GetAllAsync(_details.linkToMapServiceForWork, MapServiceDetailLayer_Received);
				}
			} else {
				
				// Adding to the current work order means the one shown from the intent.
				_addWorkOrderID = _workOrderID;
				if (addType.equals("Point") || addType.equals("Address")) {
					_businessObjectFactory.GetNewAsync(_addWorkOrderID, null, WorkOrderLocation.class, WorkOrderLocation_Sent);
				}
				else {

					//get the map service detail layer for the asset. 
					//This is particularly useful when this Work order is first created without assets, 
					//then add the assets to it.           					
					try {
						// Blocking fetch; the detail layer is matched by comparing its layer index
						// with the layer ID of the identified feature.
						ArrayList<MapServiceDetailLayer> detailLayerResult = _mapServiceDetailsLayerFactory.GetAll(_details.linkToMapServiceForWork);

						for (MapServiceDetailLayer detailLayer : detailLayerResult) {
							if (detailLayer.getLayerIndex() == _addAsset.getLayerId()) {
								_selectDetailLayer = detailLayer;
								break;
							}
						}
					} catch (RESTCommunicationException e) {
						HelperMethods.LongToastShow(ActivityMap.this, "Failed to add Asset to Work Order: " + _workOrderNumber);
						return;
					}

					// The new asset record arrives in WorkOrderAsset_Sent, which needs the
					// _selectDetailLayer set above.
					_businessObjectFactory.GetNewAsync(_addWorkOrderID, null, WorkOrderAsset.class, WorkOrderAsset_Sent);
				}
			}
		}
	};
	
	IFetchTaskResultHandler<ArrayList<MapServiceDetailLayer>> MapServiceDetailLayer_Received = new IFetchTaskResultHandler<ArrayList<MapServiceDetailLayer>>() {
		
		@Override
		public void resultReceived(FetchTaskResult<ArrayList<MapServiceDetailLayer>> result) {
			if (result.Error == null) {
				ArrayList<MapServiceDetailLayer> allMapServiceDetailLayer = result.Value;
				
				// Stays 0 when no detail layer matches the identified layer; the category lookup
				// then finds no code and shows a toast.
				int assetInventoryId = 0;
					
				for (MapServiceDetailLayer detailLayer : allMapServiceDetailLayer) {
					if (detailLayer.getLayerIndex() == _addAsset.getLayerId()) {
						assetInventoryId = detailLayer.getAssetInventoryId();
						_selectDetailLayer = detailLayer;
						break;
					}
				}

				/*
				 * Opening a new Work Order form in ActivityModuleForm doesn't
				 * handle custom modules
				 */
				if (assetInventoryId > 999) {
					HelperMethods.LongToastShow(ActivityMap.this, "Creating new work orders for custom types is not supported. Please create the work order first, then add the asset to the existing work order.", Toast.LENGTH_SHORT);
					_progressDialog.dismiss();
					return;
				}

				// NEW_WORKORDER mode makes findCategoryCodeValue open the work order form itself
				// with the matching code.
				findCategoryCodeValue(assetInventoryId + "", NEW_WORKORDER);
			}
		}
	};
	
	IFetchTaskResultHandler<WorkOrderLocation> WorkOrderLocation_Sent = new IFetchTaskResultHandler<WorkOrderLocation>() {
		
		@Override
		public void resultReceived(FetchTaskResult<WorkOrderLocation> result) {
			if (result.Error == null) {
				WorkOrderLocation locationResult = result.Value;
				final String workOrderNumber;

				// A point uses _addPoint, already projected to the operational WKID by
				// Map_Tapped_XY when projection applied.
				if (_addType.equals("Point")) {
					locationResult.setXCoordinate(_addPoint.getX());
					locationResult.setYCoordinate(_addPoint.getY());
				} else {
					int index = 0;

					// Finds the first space in the address text; with no space the index stays 0
					// and the building number becomes empty, e.g. "123 Main St" gives "123".
					for (int i = 0; i < _addAddress.get("Address").length(); i++) {
						if (_addAddress.get("Address").charAt(i) == ' ') {
							index = i;
							break;
						}
					}

					locationResult.setBuildingNumber(_addAddress.get("Address").substring(0, index));

					// The Street entry's first word then replaces the building number and the
					// remaining words form the street, e.g. "456 Oak Ave" gives "456" and "Oak
					// Ave".
					String[] streetParts = _addAddress.get("Street").split(" ");
					locationResult.setBuildingNumber(streetParts[0]);

					String street = "";

					// The words are joined with a trailing space that trim removes afterwards.
					for (int i = 1; i < streetParts.length; i++) {
						street += streetParts[i] + " ";
					}

					locationResult.setStreet(street.trim());

					locationResult.setLocationCity(_addAddress.get("City"));
					locationResult.setLocationState(_addAddress.get("State"));
					locationResult.setLocationZipCode(_addAddress.get("ZIP"));
				}

				// Looked up before saving so the toast can name the work order.
				workOrderNumber = fetchWorkOrderNumber(_addWorkOrderID);
				
				
				locationResult.SaveAsync(new IFetchTaskResultHandler<RESTResponse>() {
					
					@Override
					public void resultReceived(FetchTaskResult<RESTResponse> result) {
						if (result.Error == null && result.Value.Success) {
							HelperMethods.LongToastShow(ActivityMap.this, "Location added to Work Order: " + workOrderNumber, Toast.LENGTH_LONG);
						}
						else {
							HelperMethods.LongToastShow(ActivityMap.this, "Failed to add location to Work Order: " + workOrderNumber);
						}
						
					}
				});
			}
		}
	};
	
	IFetchTaskResultHandler<WorkOrderAsset> WorkOrderAsset_Sent = new IFetchTaskResultHandler<WorkOrderAsset>() {
		
		@Override
		public void resultReceived(FetchTaskResult<WorkOrderAsset> result) {
			// A failed fetch of the new asset record ends the add silently.
			if (result.Error != null) return;
			
			WorkOrderAsset assetResult = result.Value;
			
			// If the new record's inventory ID differs from the matched layer's, it is replaced
			// and the category code is looked up in CURRENT_WORKORDER mode, which returns a code
			// without opening a form.
			if (assetResult.getAssetInventoryID() != _selectDetailLayer.getAssetInventoryId()) {
				assetResult.setAssetInventoryID(_selectDetailLayer.getAssetInventoryId());
				assetResult.setCategoryCode(findCategoryCodeValue(_selectDetailLayer.getAssetInventoryId() + "", CURRENT_WORKORDER));
			}

			// These alias names are used as keys into the identified feature's attribute map.
			String commonIdField = _selectDetailLayer.getAliasNameForCommonIdField();
			String commonId2Field = _selectDetailLayer.getAliasNameForCommonId2Field();
			String idField = _selectDetailLayer.getAliasNameForIdField();
			
			try {
				if (commonIdField != null && _addAsset.getAttributes().containsKey(commonIdField)) {
						assetResult.setAssetCommonID1(_addAsset.getAttributes().get(commonIdField).toString());
				}
				
				if (commonId2Field != null && _addAsset.getAttributes().containsKey(commonId2Field)) {
						assetResult.setAssetCommonID2(_addAsset.getAttributes().get(commonId2Field).toString());
				}
	
				if (idField != null && _addAsset.getAttributes().containsKey(idField)) {
		    		// A non-numeric ID value throws here; the catch below logs it and the category
		    		// type that follows is not set.
		    		Integer linkingID = Integer.parseInt(_addAsset.getAttributes().get(idField).toString());
	
					if (linkingID != null)
						assetResult.setAssetLinkingID(linkingID);
				}
	
				assetResult.setCategoryType(_addAsset.getLayerName());
			}
			catch (Exception e) {
				MessageLog.Insert("FAILURE", "Setting the WorkOrderAsset values: " + e.getMessage());
			}
			// Logged whether or not the values above were set.
			String detailLayerMessage = "AliasNameForIdField = " + idField + ", linkingID = " + _addAsset.getAttributes().get(idField);
			MessageLog.Insert("DETAIL LAYER", detailLayerMessage);
			String addToWOMessage = "Adding '" + assetResult.getCategoryType() 
					+ "' asset to work order with Asset Linking Id = " + assetResult.getAssetLinkingID()
					+ ", asset common id = " + assetResult.getAssetCommonID1() 
					+ ", asset commonid 2 = " + assetResult.getAssetCommonID2(); 
			MessageLog.Insert("ADD TO WORKORDER", addToWOMessage);
			
			final String workOrderNumber = fetchWorkOrderNumber(_addWorkOrderID);
			
			assetResult.SaveAsync(new IFetchTaskResultHandler<RESTResponse>() {
				
				@Override
				public void resultReceived(FetchTaskResult<RESTResponse> result) {
					if (result.Error == null && result.Value.Success) {
						HelperMethods.LongToastShow(ActivityMap.this, "Asset added to Work Order: " + workOrderNumber, Toast.LENGTH_LONG);
					}
					else {
						
						HelperMethods.LongToastShow(ActivityMap.this, "Failed to add Asset to Work Order: " + workOrderNumber);
					}
				}
			});
		}
	};
	
	
	/**
	 * Called when the map is tapped and identify task has to be performed
	 */
	OnSingleTapListener Map_Tapped_Asset = new OnSingleTapListener() {

		/**
		 * The tap event occurred on map. The tap location is converted a point
		 */
		@Override
		public void onSingleTap(float x, float y) {

			// Converts screen pixels to map coordinates.
			Point tapPoint = _map.toMapPoint(x, y);

			_currentLocation = tapPoint;
			_identifyResultList = new ArrayList<IdentifyResult>();

			IdentifyParameters params = new IdentifyParameters();
			// Identify parameters to be set
			// The distance of which geometries should be identified on screen
			params.setTolerance(20);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			params.setDPI(dm.densityDpi);
			params.setLayerMode(1);
			params.setGeometry(tapPoint);
			params.setSpatialReference(_map.getSpatialReference());

			params.setMapHeight(_map.getHeight());
			params.setMapWidth(_map.getWidth());
			Envelope env = new Envelope();
			_map.getExtent().queryEnvelope(env);
			params.setMapExtent(env);
			
			String message = "Geometry = " + params.getGeometry() + 
					", Extent MinX = " + params.getMapExtent().getXMin() + 
					", Extent MinY = " + params.getMapExtent().getYMin() + 
					", Extent MaxX = " + params.getMapExtent().getXMax() + 
					", Extent MaxY = " + params.getMapExtent().getYMax() + 
					", Height = " + params.getMapHeight() + 
					", Width = " + params.getMapWidth() + 
					", DPI = " + params.getDPI() + 
					", SpatialReference = " + params.getSpatialReference();
			
			MessageLog.Insert("IDENTIFY PARAMS", message);

			// Progress dialog
			if (!_progressDialog.isShowing()) {
				_progressDialog = ProgressDialog.show(ActivityMap.this, "Please wait.",
						"Identify is being performed...", true);
				_progressDialog.setCancelable(true);
			}

			// Identify on every visible map service that doesn't have identify disabled
			_identifyCounter = 0;
			_identifyToBeFetched = 0;

			ArrayList<MapService> servicesToIdentifyOn = new ArrayList<MapService>();

			ArrayList<Integer> servicesToExclude = new ArrayList<Integer>();
			
			// Collects the IDs of setup services that have identify turned off; the count made
			// here is replaced below.
			for(MapSetupService service : _details.mapSetupServices){
				if (!service.getDisableIdentify()) {
					_identifyToBeFetched++;
				}
				else {
					servicesToExclude.add(service.getServiceId());
				}
			}

			// A service is queried only if a visible map layer carries its stored layer ID and its
			// AutoNumber is not in the excluded IDs.
			for (MapService service : _details.mapServices) {
				for (Layer layer : _map.getLayers()) {
					if (layer.getID() == service.getLayerID() && layer.isVisible()) {
						boolean exclude = false;

						for (int serviceToExclude : servicesToExclude) {
							if (serviceToExclude == service.getAutoNumber())
								exclude = true;
						}

						if (!exclude) {
							servicesToIdentifyOn.add(service);
						}
					}
				}
			}

			// The expected number of answers equals the number of tasks actually started.
			_identifyToBeFetched = servicesToIdentifyOn.size();

			for (MapService service : servicesToIdentifyOn) {
				// The service's AutoNumber is used to look up the URL the identify task runs
				// against.
				String mapServiceUrl = getMapServiceUrl(service.getAutoNumber());

				IdentifyTask identifyTask = new IdentifyTask(mapServiceUrl);
				executeIdentifyTaskAndAddResultsToList(params, identifyTask);
			}

		}
	};
	
	/**
	 * Executes the Identify Task and adds its result to the identification result list
	 * @param params
	 * @param identifyTask
	 */
	private void executeIdentifyTaskAndAddResultsToList(IdentifyParameters params, IdentifyTask identifyTask){
		
		SolrerixMapView.ExecuteAsync(params, identifyTask, new IFetchTaskResultHandler<ArrayList<IdentifyResult>>() {
			
			@Override
			public void resultReceived(FetchTaskResult<ArrayList<IdentifyResult>> result) {
				// Every answer dismisses the dialog, so it closes with the first service that
				// answers.
				_progressDialog.dismiss();
				// Failed answers count too, so the last-answer test still works when some services
				// fail.
				_identifyCounter++;
				
				if (result.Error != null) {
					HelperMethods.LongToastShow(ActivityMap.this, "Identify failed.", Toast.LENGTH_SHORT);
				} else {
					for (IdentifyResult identifyResult : result.Value) {
						_identifyResultList.add(identifyResult);
					}
					
					// The callout is built again with every answer that adds results; "none" waits for the last answer.
					if (!result.Value.isEmpty() || (_identifyCounter == _identifyToBeFetched && _identifyResultList.isEmpty())) {
						showIdentifyResultsSpinner();
					}
				}
			}
		});
	}

	/**
	 * Shows the spinner with all identify results as a list for details
	 */
	private void showIdentifyResultsSpinner() {

		// With no results, any callout left from an earlier identify is hidden and the user is
		// told nothing was found.
		if (_identifyResultList.size() == 0) {
			if (_customIdentifySpinner != null) {
				_callout.hide();
			}
			
			HelperMethods.LongToastShow(ActivityMap.this, "No features identified.", Toast.LENGTH_LONG);
		} else {
			_identifyResultPosition = 0;
			// A new callout view is built each time so the adapter reflects the whole result list.
			View layoutView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.identify_result, null);

			_showIdentifyDetailsbutton = (ImageView) layoutView.findViewById(R.id.identify_button);
			_showIdentifyDetailsbutton.setOnClickListener(IdentifyDetailsButton_Clicked);

			_customIdentifySpinner = (Spinner) layoutView.findViewById(R.id.identify_spinner);
			_customIdentifySpinner.setAdapter(new ListAdapterIdentifyResult(ActivityMap.this, _identifyResultList));
			// Selects the first result without animation; the listener below records later
			// choices.
			_customIdentifySpinner.setSelection(0, false);
			_customIdentifySpinner.setPrompt(getString(R.string.identifyPrompt));
			_customIdentifySpinner.setOnItemSelectedListener(CustomIdentifySpinner_ItemClicked);

			int width = 700;
			// Measuring gives the details button a measured width; the spinner gets the rest, e.g.
			// a 60 px button leaves 700 - (60 + 10) = 630 px.
			layoutView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));

			int availableWidth = width
					- (_showIdentifyDetailsbutton.getMeasuredWidth() + 10);
			LayoutParams lp = _customIdentifySpinner.getLayoutParams();
			lp.width = availableWidth;

			// Hides any earlier callout before the map's callout is reused with new content.
			this.hideCallout();
			_callout = _map.getCallout();

			_callout.setContent(layoutView);
			_callout.setMaxWidth(width);

			_callout.show(_currentLocation);
		}
	}

	/**
	 * Called when an item in identify result spinner list is selected
	 */
	AdapterView.OnItemSelectedListener CustomIdentifySpinner_ItemClicked = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Index into _identifyResultList read by the details button.
			_identifyResultPosition = pos;
			_customIdentifySpinner.setSelection(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			_identifyResultPosition = 0;
		}
	};
	
	/**
	 * Called when feature details button is clicked to show its attribute details in an Alert dialog box
	 */
	View.OnClickListener IdentifyDetailsButton_Clicked = new View.OnClickListener() {
		public void onClick(View v) {
			// The chosen result is kept in _addAsset for an eventual "Add to WorkOrder".
			IdentifyResult identifyResultItem = _identifyResultList.get(_identifyResultPosition);
			_addAsset = identifyResultItem;
			
			_workOrderNumber = fetchWorkOrderNumber(_workOrderID);
			
			// Create the array to hold all our data for display.
			ArrayList<IdentifyResultDetail> keyValuePairs = new ArrayList<IdentifyResultDetail>();
			
			// Display the Map.Entry elements from the iteration below in alphabetical order.
			TreeMap<String, Object> treeMapAttributes = new TreeMap<String, Object>(identifyResultItem.getAttributes());
			
			// Iterate through the Identify result attributes to capture the display value string (an attribute's name) 
			// and its corresponding display value.
			Set<Map.Entry<String, Object>> entrySet = treeMapAttributes.entrySet();
			for (Map.Entry<String,Object> entry : entrySet) {
				// Store (Key:entry.getKey, Value:entry.getValue) into array to hold all our data for display.
				keyValuePairs.add(new IdentifyResultDetail(entry.getKey(), (String)entry.getValue()));
			}
			
			// Populate the display list from our array.
			IdentifyResultDetail[] entries = keyValuePairs.toArray(new IdentifyResultDetail[keyValuePairs.size()]);
			AlertDialog.Builder identifyResultDetailsDialog = new AlertDialog.Builder(ActivityMap.this);
			identifyResultDetailsDialog.setAdapter(new ArrayAdapterIdentifyResultDetails(ActivityMap.this, entries), null);
			
			identifyResultDetailsDialog.setTitle(identifyResultItem.getLayerName() + " Details");
			identifyResultDetailsDialog.setPositiveButton("Add to WorkOrder", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog,	int id) {
					// Passes the identified feature with type "Asset"; the dialog answers through
					// WorkOrderDialogResult_Received.
					DialogAddToWorkOrder.Show(ActivityMap.this, "Asset", null, null, _addAsset, _isShowingInMap, WorkOrderDialogResult_Received);
				}
			});
			identifyResultDetailsDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			AlertDialog identifyDialog = identifyResultDetailsDialog.create();
			identifyDialog.show();
			// The details dialog is sized to the map view's layout size.
			identifyDialog.getWindow().setLayout(_map.getLayoutParams().width, _map.getLayoutParams().height);
		}
	};

	/**
	 * Performs a query to retrieve records that fulfil the query criteria and
	 * plots in the Map
	 */
	private void queryAllAssets(int locationsPlotted, boolean plotLocationsAsWell) {
		if (_allMapServiceDetailLayersForCurrentWorkService == null) {
			HelperMethods.LongToastShow(ActivityMap.this, "Detail layers failed to load.  Cannot perform query.");
			return;
		}

		// One page of 50 records; records after the first 50 are not plotted.
		IDataPager pager = new IDataPager(){

			@Override
			public int getPageSize() {
				return 50;
			}

			@Override
			public int getPageNumber() {
				return 0;
			}
		};
		
		if (!_progressDialog.isShowing()) {
			_progressDialog = ProgressDialog.show(ActivityMap.this,
				"Please wait.",
				"Query is being performed...", true);
			_progressDialog.setCancelable(true);
		}

		// Asset records of the current work order, fetched asynchronously.
		_businessObjectFactory.GetAsync(_workOrderID, null, WorkOrderAsset.class, pager, new IPagedCollectionResultHandler<WorkOrderAsset>() {
			
			@Override
			public void resultReceived(PagedCollectionResult<WorkOrderAsset> result) {
				if (result.Error != null) {
					_progressDialog.dismiss();
				}
				else {
					ArrayList<WorkOrderAsset> assetResults = result.Items;
					// Counters are reset before plotting so this batch's completion check in
					// plotAsset starts from zero.
					_assetsFetched = 0;
					_errorsFetchingAssets = 0;
					_assetsToFetch = assetResults.size();
					
					for (WorkOrderAsset asset : assetResults) {
						plotAsset(asset, locationsPlotted, plotLocationsAsWell);
					}
					
					// No assets for a work-order query: assets count as done, locations are tried
					// if not yet queried, otherwise nothing was plotted and the saved extent is
					// restored.
					if (_queryType == GIVEN_WORKID && assetResults.size() == 0) {
						_isAssetsPlotted = true;
						if (!_isLocationsPlotted){
							queryAllLocations(0);
						} else {
							// Dismiss the progress dialog after execution
							_progressDialog.dismiss();
							HelperMethods.LongToastShow(ActivityMap.this, "No Assets or locations were plotted.", Toast.LENGTH_LONG);
							setDefaultTapToAsset();
							restoreMapExtent();
						}
					}
				}
			}
		});
	}
	
	private void plotAsset(WorkOrderAsset asset, int locationsPlotted, boolean plotLocationsAsWell){
		// Inventory IDs that are null or below 2 are rejected without counting toward the batch.
		if (asset.getAssetInventoryID() == null || asset.getAssetInventoryID() < 2) {
			HelperMethods.LongToastShow(ActivityMap.this, "The query results cannot be plotted as AssetInventoryID < 2.", Toast.LENGTH_LONG);
			_progressDialog.dismiss();
			setDefaultTapToAsset();
		} else {
			_assetsFetched++;		
	
	        // Starts a feature query for the asset or counts it as an error.
	        onFetchDetailLayers( _allMapServiceDetailLayersForCurrentWorkService, asset);
	
			// Only the last asset of the batch decides what happens next.
			if (_assetsFetched == _assetsToFetch) {
				_isAssetsPlotted = true;
				// Every asset failed: locations are tried with 0 for assets plotted.
				if (_errorsFetchingAssets == _assetsToFetch && !_isLocationsPlotted) {
					queryAllLocations(0);
				} else if (_queryType == GIVEN_WORKID && plotLocationsAsWell && !_isLocationsPlotted) {
					queryAllLocations(-1);
				} else {
					// Dismiss the progress dialog after execution
					_progressDialog.dismiss();
	
					// A single asset with no earlier locations (0 or -1) zooms to the graphics;
					// otherwise the graphics are shown as they are.
					if (_assetsToFetch == 1 && (locationsPlotted == 0 || locationsPlotted == -1)) {
						Envelope extent = _map.zoomToGraphicsLayer();
						_map.setExtent(extent);
					
						setDefaultTapToGraphics();
					} else {
						_map.showMapGraphics();
						setDefaultTapToGraphics();
					}
				}
			}
		}
	}

    
	/**
	 * Function to fetch asset detail layer and its information based on layer's asset inventory id
	 */
	private void onFetchDetailLayers(ArrayList<MapServiceDetailLayer> mapServiceDetailLayer, WorkOrderAsset asset) {
    	boolean foundDetailLayer = false;
        for(MapServiceDetailLayer detailLayer : mapServiceDetailLayer) {
           // Only detail layers with the asset's inventory ID are queried.
           if(detailLayer.getAssetInventoryId() != asset.getAssetInventoryID()) 
	      		continue;
           
           foundDetailLayer = true;

           // The slash is added to the shared field once, so later URLs are built on the same
           // base.
           if(_queryURL != null && !_queryURL.endsWith("/")) {
	        	_queryURL += "/";
	        }
	        
	       	// Worked example: base "svc/" with layer index 3 and ID field "AssetID" and linking ID
	       	// 42 gives URL "svc/3" and where clause "AssetID = 42".
	       	String featureUrl = _queryURL + detailLayer.getLayerIndex();
            String featureWhere = detailLayer.getIdFieldNameField() + " = " + asset.getAssetLinkingID();
            String message = featureUrl + " WHERE " + featureWhere;
            
            MessageLog.Insert("QUERY TASK", message);
            // No query starts while _queryURL is still null.
            boolean success = _queryURL != null && _map.startQueryTask(featureUrl, featureWhere);
            
            // A failed start counts one error and returns before dismissing the dialog or zooming.
            if (!success) {
            	MessageLog.Insert("QUERY TASK FAILED", message);
            	++_errorsFetchingAssets;
            	return;
            }            
        }

        // An asset with no matching detail layer also counts as an error.
        if (!foundDetailLayer) {
        	++_errorsFetchingAssets;
        }

        _progressDialog.dismiss();

        // The message and zoom below happen only when more than one detail layer is configured.
        if (mapServiceDetailLayer.size() > 1) {
	        if (!foundDetailLayer) {
	        	String message = asset.getObjectType() + " " + asset.getAssetLinkingID() + " cannot be plotted because the layer is not available.";
	        	HelperMethods.LongToastShow(ActivityMap.this, message);
	        	MessageLog.Insert("QUERY TASK FAILED", message);
	        	setDefaultTapToAsset();
	        } else {
				Envelope extent = _map.zoomToGraphicsLayer();
				_map.setExtent(extent);
			
				setDefaultTapToGraphics();

	        }
        }
    }
	
	/**
	 * Performs a query to retrieve records that fulfil the query criteria and
	 * plots in the Map
	 */
	private void queryExistingLocation() {
		// Hidden in both branches of the callback.
		_loading.setVisibility(View.VISIBLE);
		_businessObjectFactory.GetExistingAsync(_locationID, _workOrderID, 
				null, WorkOrderLocation.class, new IFetchTaskResultHandler<WorkOrderLocation>() {
			
			@Override
			public void resultReceived(FetchTaskResult<WorkOrderLocation> result) {
				if (result.Error != null) {
					_loading.setVisibility(View.INVISIBLE);
					_progressDialog.dismiss();
				}
				else {
						WorkOrderLocation workOrderLocation = result.Value;
						// Passing true makes plotLocation dismiss the dialog itself and report
						// failures directly.
						plotLocation(workOrderLocation, -1, true);
	
						setDefaultTapToGraphics();
						_loading.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Performs a query to retrieve records that fulfil the query criteria and
	 * plots in the Map
	 */
	private void queryAllLocations(int assetsPlotted) {

	    // One page of 50 locations, as in queryAllAssets.
	    IDataPager pager = new IDataPager(){

			@Override
			public int getPageSize() {
				return 50;
			}

			@Override
			public int getPageNumber() {
				return 0;
			}
		};
		
		if (!_progressDialog.isShowing()) {
			_progressDialog = ProgressDialog.show(ActivityMap.this, "Please wait.", "Query is being performed...", true);
			_progressDialog.setCancelable(true);
		}

		_businessObjectFactory.GetAsync(_workOrderID, null, WorkOrderLocation.class, pager, new IPagedCollectionResultHandler<WorkOrderLocation>(){
			
			@Override
			public void resultReceived(final PagedCollectionResult<WorkOrderLocation> result) {
				if (result.Error != null) {
					_progressDialog.dismiss();
				}
				else {
					int locationsPlotted = 0;
	
					ArrayList<WorkOrderLocation> locationResults = result.Items;

					for (WorkOrderLocation location : locationResults) {
						// Each failed plot is skipped, so locationsPlotted counts only successes.
						boolean plotSuccess = plotLocation(location, assetsPlotted, false);

						if (plotSuccess) {
							locationsPlotted++;
						}
					}

					_isLocationsPlotted = true;

					// Nothing plotted: assets are tried if not yet queried, otherwise the user is
					// told nothing was plotted and the saved extent is restored.
					if (locationResults.size() == 0 || locationsPlotted == 0) {

						if (!_isAssetsPlotted) {
							queryAllAssets(0, false);
						} else {
							_progressDialog.dismiss();
							HelperMethods.LongToastShow(ActivityMap.this, "No Assets or locations were plotted.", Toast.LENGTH_LONG);
							setDefaultTapToAsset();
							restoreMapExtent();
						}
					} else {

						_progressDialog.dismiss();

						if (locationsPlotted > 0) {
							_map.showMapGraphics();
						} else if (locationsPlotted == 1 && assetsPlotted == 0) {

							Envelope extent = _map.zoomToGraphicsLayer();
							_map.setExtent(extent);

						}

						setDefaultTapToGraphics();
					}
				}
			}
		});
	}

	/**
	 * Get geometry service URL and WKID from System Settings
	 */
	private void getSystemSettings() {
		_systemSettingsFactory.GetAsync(new IFetchTaskResultHandler<SystemSettings>() {
			
			@Override
			public void resultReceived(FetchTaskResult<SystemSettings> result) {
				// On failure the fields stay null and tapped or stored points are used without
				// projection.
				if (result.Error == null) {
					SystemSettings settings = result.Value;
					_operationalWKID = settings.OperationalWKID;
					_geometryService = settings.GeometryService;
					_streetNameFieldInLocator = settings.StreetNameFieldInLocator;
				}
			}
		});
	}

	/**
	 * Save the current map extent of the loaded map to the Map Extent
	 * repository for that particular map setup
	 */
	private void saveCurrentMapExtent() {
		Envelope envelopeToSave = new Envelope();
		_map.getExtent().queryEnvelope(envelopeToSave);

		if (envelopeToSave != null) {
			// Saved under the current setup name, which loadPreviousMapExtent reads back.
			MapExtentRepository.putEnvelope(_details.currentMapSetupName, envelopeToSave);
		}
	}

	/**
	 * Resets and re-starts the activity. Required to make changes done in Map
	 * Settings reflect in the map.
	 */
	private void restartActivity() {
		Intent restartIntent = new Intent(ActivityMap.this, ActivityMap.class);
		// The activity is finished and started again so the layers are rebuilt from the changed
		// settings.
		finish();
		startActivity(restartIntent);
	}

	/**
	 * Receives the address found for a tapped map location
	 */
	IFetchTaskResultHandler<HashMap<String, String>> LocationToAddressReceived = new IFetchTaskResultHandler<HashMap<String, String>>() {

		@Override
		public void resultReceived(FetchTaskResult<HashMap<String, String>> result) {
			_loading.setVisibility(View.INVISIBLE);
			// Clearing the flag lets the next address tap start a lookup.
			_isPerformingAddressLookup = false;
			if (result.Value != null) {
				openDialogToConfirmAddress(result.Value);
			} else {
				HelperMethods.LongToastShow(ActivityMap.this, "Unable to locate the address: " + result.Value , Toast.LENGTH_LONG);
			}
		}
	};
	
	/**
	 * Opens the tap options dialog with the default tap option activated
	 */
	View.OnClickListener TapButton_Clicked = new View.OnClickListener() {
		public void onClick(View v) {
			// Logic to figure out which tap option is default in order to
			// activate that option in the Tap Dialog
			// Notes: _selectedTapOption == 0 - Default tap option is set to Asset
			// _selectedTapOption == 3 - Default tap option is set to Graphic
			if (_defaultTapToAsset && _selectedTapOption == -1)
				_selectedTapOption = 0;
			else if (_defaultTapToGraphic && (_selectedTapOption == -1 || !_defaultTapToAsset))
				_selectedTapOption = 3;

			// The dialog reports back through TapDialogResultReceived.
			DialogTapOptions.Show(ActivityMap.this, TapDialogResultReceived);
		}
	};

	IDialogResultHandler TapDialogResultReceived = new IDialogResultHandler() {
		
		@Override
		public void ResultReceived(boolean canceled) {
			
			// Refreshed so the add-to-work-order dialogs can name the current work order.
			_workOrderNumber = fetchWorkOrderNumber(_workOrderID);
			
			// The static option indexes TapIcons, so it must be between 0 and 3 here.
			_buttonTap.setImageBitmap(_pixelHelper.scaleImage(ActivityMap.this,
					TapIcons[_selectedTapOption], _buttonTap));
			_pixelHelper.scaleView(_buttonTap);

			// The canceled flag is not consulted; the current option is applied either way.
			switch (_selectedTapOption) {
			
			case 0:
				HelperMethods.LongToastShow(ActivityMap.this, "Tap on the map to perform Identify.", Toast.LENGTH_LONG);
				_map.setOnSingleTapListener(Map_Tapped_Asset);
				break;
			case 1:
				hideCallout();
				HelperMethods.LongToastShow(ActivityMap.this, "Tap on the map to perform action.", Toast.LENGTH_LONG);
				_map.setOnSingleTapListener(Map_Tapped_XY);
				break;
			case 2:
				hideCallout();
				HelperMethods.LongToastShow(ActivityMap.this, "Tap on the map to perform action.", Toast.LENGTH_LONG);
				_map.setOnSingleTapListener(Map_Tapped_Address);
				break;
			case 3:
				// Graphics exist only when the map holds more layers than configured services;
				// equal counts mean only service layers, so tapping is turned off.
				if (_details.mapServices.size() == _map.getLayers().length) {
					HelperMethods.LongToastShow(ActivityMap.this, "No graphics found on the Map. Choose another option.");
					_map.setOnSingleTapListener(null);
					break;
				}

				HelperMethods.LongToastShow(ActivityMap.this, "Tap on the Graphics to see details.", Toast.LENGTH_LONG);
				_map.setOnSingleTapListener(Map_Tapped_Graphic);
				break;
			}
		}
	};

	/**
	 * Called when map is tapped and get the Graphic
	 */
	OnSingleTapListener Map_Tapped_Graphic = new OnSingleTapListener() {
		@Override
		public void onSingleTap(float x, float y) {
			hideCallout();
			// Returns the graphic under the tap or null, in which case no callout is shown.
			Graphic graphic = _map.showGraphicTemplate(x, y);

			if (graphic != null) {
				_callout = _map.getCallout();
				_callout.setContent(_map.createContent(ActivityMap.this, graphic.getInfoTemplate(), graphic, null));

				// Point graphics anchor the callout on their own location; other shapes use the
				// tap point.
				if (graphic.getGeometry().getType() == Geometry.Type.POINT) {
					_callout.show((Point) graphic.getGeometry());
				} else {
					_callout.show(_map.toMapPoint(x, y));
				}
			}
		}
	};
	
	/**
	 * Clicking on the layers button to bring up DialogTableOfContents
	 */
	View.OnClickListener LayersButton_Clicked = new View.OnClickListener() {
		public void onClick(View v) {
			// Passes the live layers and services so layer visibility can be changed in the
			// dialog.
			DialogTableOfContents.Show(ActivityMap.this, _map.getLayers(), _details.mapServices);
		}
	};

	/**
	 * Clicking on the location button shows the current GPS location
	 */
	View.OnClickListener LocationButton_Clicked = new View.OnClickListener() {
		public void onClick(View v) {
			GetLocationFromGPS();
		}
	};
	
	/**
	 * Clicking on the Bookmark button to add a bookmark
	 */
	View.OnClickListener BookmarkButton_Clicked = new View.OnClickListener() {
		public void onClick(View v) {
			if (!_map.isLoaded()) {
				HelperMethods.LongToastShow(ActivityMap.this, "Please wait till the map is loaded completely.");
			} else {
				// To enter a text value from the user to save the bookmark with.
				HelperMethods.PromptForText(ActivityMap.this, "Add Bookmark", "Please enter a name for this bookmark.", 
						new HelperMethods.IPromptForTextHandler(){
							
							@Override
							public void DialogClosed(boolean bookmark_canceled, String bookmark_result) {
								if (!bookmark_canceled) {
									// Only an empty name is rejected; any other text is saved.
									if (bookmark_result.equals(""))
										HelperMethods.LongToastShow(ActivityMap.this, "A bookmark name is required.");
									else
										AddBookmark(bookmark_result);
								}
							}
						});
			}
		}
	};

	private void GetLocationFromGPS() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean statusOfGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!statusOfGPS)
		{
			HelperMethods.LongToastShow(ActivityMap.this,
					"GPS is currently turned off. Please enable GPS to use this feature.");
			// The first call with GPS off opens location settings; onResume calls again on return,
			// and if GPS is still off that second call clears the flag instead of reopening
			// settings.
			if (!_isRedirectingToGPSSetting) {
			
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			    // Request code 0 is answered in onActivityResult by setting RESULT_OK.
			    startActivityForResult(intent,0);
			    _isRedirectingToGPSSetting = true;
			    }
			    else {
			    	_isRedirectingToGPSSetting = false;
			    }
		}
		else
		{
			// GPS is on: the locator works directly on the map view.
			_locator.GetCurrentGPSLocation(_map);
			
		}
	}

	/**
	 * Called when the map to get x and y coordinate
	 */
	OnSingleTapListener Map_Tapped_XY = new OnSingleTapListener() {

		@Override
		public void onSingleTap(float x, float y) {
			Point tappedPoint = new Point(x, y);
			// Get map point for the tapped point
			tappedPoint = _map.toMapPoint(tappedPoint);
			// Checks if the WKID parameters are set and active in system settings
			// and only then perform project
			_baseMapWKID = new Integer(_map.getSpatialReference().getID());

			// Projects to the operational WKID only when one is set, is nonzero, differs from the
			// map's and a geometry service URL is configured; the projection itself is done
			// locally by GeometryEngine.
			if (_operationalWKID != null && _operationalWKID.intValue() != 0 && _operationalWKID.intValue() != _baseMapWKID.intValue()
				&& _geometryService != null) {
				// Project the tapped point to desired WKID for display
				_addPoint = (Point) GeometryEngine.project(tappedPoint, _map.getSpatialReference(),
						SpatialReference.create(_operationalWKID));
			}
			else {
				// Warns when the base map reports WKID 0, meaning it has no numeric spatial
				// reference ID to project from.
				if (_operationalWKID != _baseMapWKID && _baseMapWKID == 0) {
					HelperMethods.LongToastShow(ActivityMap.this, "Warning: Cannot project as the Map: " 
							+ _details.currentMapSetupName + ", uses WKS instead of WKID");					
				}
				_addPoint = tappedPoint;
			}

			// Type "Point"; the answer arrives in WorkOrderDialogResult_Received.
			DialogAddToWorkOrder.Show(ActivityMap.this, "Point", null, _addPoint, null, _isShowingInMap, WorkOrderDialogResult_Received);
		}

	};

	/**
	 * Called when map is clicked to get the address
	 */
	OnSingleTapListener Map_Tapped_Address = new OnSingleTapListener() {

		/**
		 * The tap event occurred on map. The tap location is converted a point
		 * shows a callout and sets its text as the address
		 */
		@Override
		public void onSingleTap(float x, float y) {
			// Only one address lookup runs at a time; further taps get a message.
			if (!_isPerformingAddressLookup) {
				_loading.setVisibility(View.VISIBLE);
				Point tappedPoint = new Point(x, y);

				// Get map point for the tapped point
				tappedPoint = _map.toMapPoint(tappedPoint);
				// Copied to a final variable so the anonymous task can use it.
				final Point finalTapPoint = tappedPoint;

				FetchTask<HashMap<String, String>> fetchTask = new FetchTask<HashMap<String, String>>(LocationToAddressReceived) {

					@Override
					protected HashMap<String, String> Get() throws Exception {
						// Reverse-geocodes the tapped point with the geocoding service; the result
						// map goes to LocationToAddressReceived.
						return GISHelperMethods.locationToAddress(finalTapPoint, _map.getSpatialReference(), _details.geocodingServiceUrl, _streetNameFieldInLocator);
					}
				};

				// Set before execution so a second tap during the lookup is refused.
				_isPerformingAddressLookup = true;
				fetchTask.execute();
			} else {
				HelperMethods.LongToastShow(ActivityMap.this, "An Address Lookup is being performed, please wait.");
			}
		}
	};

	/**
	 * Asynchronous Address Lookup class to determine address search is
	 * successful or not and zoom accordingly Called when the address search is
	 * performed from the actionbar
	 */
	private class AddressLookup_Async extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... address) {
			// Runs on the background thread of the task and plots the geocoded address as a single
			// location.
			boolean isPlottable = _map.plotUsingAddress(address[0], _details.geocodingServiceUrl, _streetNameFieldInLocator, address[0], null, true);

			String answer;
			// The result string "Yes" or "No" is what onPostExecute reads.
			if (!isPlottable) {
				answer = "No";
			} else {
				answer = "Yes";
				// Keeps the saved-extent restore from moving the map away from the found address.
				_isExtentAlreadySet = true;
			}

			return answer;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {

			if (result.equals("Yes")) {
				setDefaultTapToGraphics();
			} else {
				HelperMethods.LongToastShow(ActivityMap.this, "Unable to locate the address.");
			}
			_loading.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Confirms whether the the address from the map if correct or not
	 * @param addressResults 
	 */
	protected void openDialogToConfirmAddress(final HashMap<String, String> addressResults) {
		AlertDialog.Builder dialogToConfirmAddress = new AlertDialog.Builder(ActivityMap.this);
		dialogToConfirmAddress.setTitle("Did you mean?");
		// The dialog lists a single item, which is empty when no address came back; choosing it
		// then only shows a message.
		String[] address = new String[] { TextUtils.isEmpty(addressResults.get("Address")) ? "" : addressResults.get("Address") };

		dialogToConfirmAddress.setItems(address,
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int position) {
					dialog.dismiss();
					if (TextUtils.isEmpty(addressResults.get("Address"))) {
						HelperMethods.LongToastShow(ActivityMap.this, "Address could not be reverse-geocoded.", Toast.LENGTH_LONG);
					} else {
						// Kept so WorkOrderLocation_Sent can split it into building, street, city,
						// state and ZIP.
						_addAddress = addressResults;
						DialogAddToWorkOrder.Show(ActivityMap.this, "Address", _addAddress.get("Address"), null, null, _isShowingInMap, WorkOrderDialogResult_Received);
					}
				}
			});
		
		dialogToConfirmAddress.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
		
		dialogToConfirmAddress.show();
	}

	/**
	 * Saves the current map extent as a bookmark with the given name.
	 * 
	 * @param bookmarkName
	 */
	private void AddBookmark(String bookmarkName) {
		Polygon polygon = _map.getExtent();

		Envelope env = new Envelope();
		polygon.queryEnvelope(env);

		// The bounds stay 0 if no envelope is available.
		double xmax = 0, xmin = 0, ymax = 0, ymin = 0;
		if (env != null) {
			xmax = env.getXMax();
			xmin = env.getXMin();
			ymax = env.getYMax();
			ymin = env.getYMin();
		}

		Bookmark bookmark = new Bookmark();
		bookmark.BookmarkName = bookmarkName;
		bookmark.XMax = xmax;
		bookmark.YMax = ymax;
		bookmark.XMin = xmin;
		bookmark.YMin = ymin;
		// Bookmarks are tied to the current REST client, user and map setup.
		bookmark.ClientID = _currentRESTClientProvider.GetCurrentRESTClient().getAutoNumber();
		bookmark.UserName = _userNameProvider.GetCurrentUserName();
		bookmark.MapID = _details.mapSetupID;

		_bookmarkRepository.AddAsync(bookmark, new ISimpleTaskResultHandler(){
			
			@Override
			public void resultReceived(SimpleTask sender, SimpleTaskResult result) {
				if (result.error == null && result.success) {
					HelperMethods.LongToastShow(ActivityMap.this, "Bookmark saved");
				} else {
					HelperMethods.LongToastShow(ActivityMap.this, "A problem occurred.  Bookmark could not be saved.");
				}
			} 
		});

	}
	
	private void hideCallout(){
		if (_callout != null) {
			_callout.hide();
		}
	}

	private void setDefaultTapToAsset(){
		// Option 0, the asset icon and the identify listener are set together so the button and
		// the tap behaviour agree.
		_defaultTapToAsset = true;
		
		_selectedTapOption = 0;
		_buttonTap.setImageBitmap(_pixelHelper.scaleImage(this, TapIcons[_selectedTapOption], _buttonTap));
		_pixelHelper.scaleView(_buttonTap);
		_map.setOnSingleTapListener(Map_Tapped_Asset);
	}
	
	private void setDefaultTapToGraphics(){
		// Option 3 pairs the hand icon with the graphic listener.
		_defaultTapToGraphic = true;
		
		_selectedTapOption = 3;
		_buttonTap.setImageBitmap(_pixelHelper.scaleImage(this, TapIcons[_selectedTapOption], _buttonTap));
		_pixelHelper.scaleView(_buttonTap);
		_map.setOnSingleTapListener(Map_Tapped_Graphic);
	}
	
	private void restoreMapExtent(){
		Envelope envelope = loadPreviousMapExtent();
		// Nothing happens before the map has loaded or when no extent was saved for this setup.
		if (_map.isLoaded() && envelope != null) {
			HelperMethods.LongToastShow(ActivityMap.this, "Zooming to map's previously saved extent.");
			_map.setExtent(envelope);
		}
	}
	
	/**
	 * Starts the query for a given work order ID
	 */
	private void beginQueryForWorkOrder(){
		// Turns on the chaining between asset and location queries; -1 below marks the first query
		// of the chain.
		_queryType = GIVEN_WORKID;
		switch (_mapSettings.getSelectedWorkOrdersSearchOption()) {
			case MapSettings.WorkOrderSearchOption_Assets:
				queryAllAssets(-1, false);
				break;
			case MapSettings.WorkOrderSearchOption_Locations:
				// This path shows the dialog itself because queryAllLocations only does so when
				// none is showing.
				_progressDialog = ProgressDialog.show(ActivityMap.this, "Please wait.", "Query is being performed...", true);
				_progressDialog.setCancelable(true);
				queryAllLocations(-1);
				break;
			case MapSettings.WorkOrderSearchOption_Both:
				queryAllAssets(-1, true);
				break;
		}
	}
	
	/**
	 * Handles return results from other activities
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == SETTINGS_REQUEST_CODE) {
			// Restarts only when the settings screen reports that the map changed.
			if (data.hasExtra("mapChanged") && data.getExtras().getBoolean("mapChanged")) {
				restartActivity();
			}
		} else if (resultCode == RESULT_OK && requestCode == WORK_ORDER_ID_REQUEST_CODE) {
			if (data.hasExtra("newID")) {
				// Without a "newID" extra, _addWorkOrderID keeps its earlier value.
				_addWorkOrderID = data.getExtras().getInt("newID");
			}
			
			// _addType was stored by WorkOrderDialogResult_Received before the form opened.
			if (_addType.equals("Point") || _addType.equals("Address")) {
				_businessObjectFactory.GetNewAsync(_addWorkOrderID, null, WorkOrderLocation.class, WorkOrderLocation_Sent);
			} else {
				_businessObjectFactory.GetNewAsync(_addWorkOrderID, null, WorkOrderAsset.class, WorkOrderAsset_Sent);
			}
		}
		else if (requestCode == 0) {
			setResult(RESULT_OK);
		}
	}

	/*
	 * Create the menu for the main menu interface
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_menu, menu);
		return true;
	}

	/** On Click of items in the options menu */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mapmenu_itemBookmarks:
			if (!_map.isLoaded()) {
				HelperMethods.LongToastShow(ActivityMap.this, "Please wait till the map is loaded completely.", Toast.LENGTH_LONG);
			} else {
				Polygon polygon = _map.getExtent();

				Envelope env = new Envelope();
				polygon.queryEnvelope(env);
				
				Intent bookmarkIntent = new Intent(ActivityMap.this, ActivityBookmarks.class);
				if (env != null) {
					// Passed as [xmin, ymin, xmax, ymax].
					double[] currentExtent = new double[] { env.getXMin(), env.getYMin(), env.getXMax(), env.getYMax() };
					bookmarkIntent.putExtra("extent", currentExtent);
				}
				bookmarkIntent.putExtra("map_id", _details.mapSetupID);
				startActivity(bookmarkIntent);
			}
			break;
		case R.id.mapmenu_itemSearch:
			if (!_map.isLoaded()) {
				HelperMethods.LongToastShow(ActivityMap.this, "Please wait till the map is loaded completely.");
			} else {
				String title = "Enter Address";
				String message = "Please enter the address to search for.";
				HelperMethods.PromptForText(ActivityMap.this, title, message, new HelperMethods.IPromptForTextHandler(){
					
					@Override
					public void DialogClosed(boolean address_canceled, final String address_result) {
						if (address_canceled || address_result.equals(""))
							HelperMethods.LongToastShow(ActivityMap.this, "An address is required to perform a search.");
						else {
							_loading.setVisibility(View.VISIBLE);
							/*
							 * If previous Add to Work Orders has been performed
							 * then clear those results
							 */
							_map.prepareGraphicsLayer();
							hideCallout();

							// The typed text is both the address to geocode and the street-field
							// value.
							new AddressLookup_Async().execute(address_result, null, null);
						}
					}
				});
			}
			break;
		case R.id.mapmenu_itemClearMap:
			if (!_map.isLoaded()) {
				HelperMethods.LongToastShow(ActivityMap.this, "Please wait till the map is loaded completely.", Toast.LENGTH_LONG);
			} else {
				if (_callout != null) {
					hideCallout();
				}
				_txtWorkOrderId.setVisibility(TextView.GONE);
				// Removes query results and goes back to identify taps.
				_map.removeQueryLayers();
				setDefaultTapToAsset();
			}
			break;
		case R.id.mapmenu_itemMapDetails:
			if (!_map.isLoaded()) {
				HelperMethods.LongToastShow(ActivityMap.this, "Please wait till the map is loaded completely.", Toast.LENGTH_LONG);
			} else {
				Intent intentDetails = new Intent(ActivityMap.this, ActivityMapDetails.class);
				ArrayList<String> listMapDetails = new ArrayList<String>();
				listMapDetails.add(_details.currentMapSetupName);
				// The map's WKID and the operational WKID are sent as text; the latter reads
				// "null" when settings never arrived.
				listMapDetails.add(_map.getSpatialReference().getID() + "");
				listMapDetails.add(_operationalWKID + "");
				intentDetails.putStringArrayListExtra("list_mapdetails", listMapDetails);
				startActivity(intentDetails);
			}
			break;

		case R.id.mapmenu_itemSettings:
			// When the setup fetch failed, settings open even though the map never loaded, so
			// another setup can be chosen.
			if (!_map.isLoaded() && _lastSettingsFetchErrored == false) {
				HelperMethods.LongToastShow(ActivityMap.this, "Please wait till the map is loaded completely.", Toast.LENGTH_LONG);
			} else if (_details != null) {
				Intent intentSettings = new Intent(ActivityMap.this, ActivityMapSettings.class);
				intentSettings.putExtra("list_Maps", _details.mapSetupNames);
				intentSettings.putExtra("default_map", _details.defaultMapSetupName);
				startActivityForResult(intentSettings, SETTINGS_REQUEST_CODE);
			} else {
				HelperMethods.LongToastShow(ActivityMap.this, "No maps could be loaded. Settings are currently disabled.");
			}
			break;
		case R.id.mapmenu_itemToHub:
			returnToHub();
			break;
		case R.id.mapmenu_itemHelp:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/webhelp/mobile/android/mobilework/v13/onphone/index.html#28038.htm"));
			startActivity(browserIntent);
			break;
		}
		return true;
	}

	/** On Destroy of map view */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// save the current map extent
        _locator.RemoveLocatorUpdates();
		// The extent is saved only for a loaded map, so a failed load does not overwrite the saved
		// one.
		if (_map.isLoaded()) {
			saveCurrentMapExtent();
		}
	}

	/** On Pause of map view */
	@Override
	protected void onPause() {
		super.onPause();
		_map.pause();
	}

	/** On Resume of map view */
	@Override
	protected void onResume() {
		// Coming back from location settings retries GPS, which either uses the location or clears
		// the redirect flag.
		if (_isRedirectingToGPSSetting) {
			GetLocationFromGPS();
		}

		super.onResume();
		_map.unpause();
	}

	/**
	 * Returns the category code value for the given Asset Inventory ID. For
	 * a new work order (NEW_WORKORDER) the Work Order form is opened with it.
	 * 
	 * @param assetInventoryId
	 * @param workOrderType
	 * @return
	 */
	private String findCategoryCodeValue(String assetInventoryId, int workOrderType) {

		IDataPager pager = new IDataPager(){

			@Override
			public int getPageSize() {
				// One page of 250 codes; codes beyond it are never matched.
				return 250;
			}

			@Override
			public int getPageNumber() {
				return 0;
			}
		};
		
		ArrayList<CategoryCodedValue> categoryCodeValues = new ArrayList<CategoryCodedValue>();
		try {
			// Blocking fetch; on failure the list stays empty, so no code is found and a toast
			// follows.
			categoryCodeValues = _categoryFactory.Get(WorkOrder.class, "CategoryCode", pager, null, null);
			_progressDialog.dismiss();
		} catch (RESTCommunicationException e1) {
			_progressDialog.dismiss();
		}

		String codeValue = null;
		for (CategoryCodedValue categoryCodeValue : categoryCodeValues) {
			// Inventory IDs are compared as strings, e.g. "7" against each code's stored ID.
			if (assetInventoryId.equals(categoryCodeValue.getAssetInventoryId())) {
				codeValue = categoryCodeValue.getCodeValue();
				
				switch (workOrderType) {
					// NEW_WORKORDER opens the form at the first match and returns; for
					// CURRENT_WORKORDER the loop goes on, so the last matching code is returned.
					case NEW_WORKORDER: {
						//create new
						Intent newWorkOrderIntent = new Intent(ActivityMap.this, ActivityModuleForm.class);
						newWorkOrderIntent.putExtra("type", WorkOrder.class);
						newWorkOrderIntent.putExtra("codeValue", codeValue);
	
						startActivityForResult(newWorkOrderIntent, WORK_ORDER_ID_REQUEST_CODE);
					}
					return codeValue;
					default:
						break;
				}
			}
		} 
		
		if (codeValue == null) {
			HelperMethods.LongToastShow(this, "This work category type is not defined in your system.", Toast.LENGTH_LONG);
		}
		
		return codeValue;
	}

	protected boolean plotLocation( WorkOrderLocation location,  int assetsPlotted, boolean singleLocation) {
		boolean plotSuccess = true;
		
		Double xCoordinate = location.getXCoordinate();
		Double yCoordinate = location.getYCoordinate();

		// Stored coordinates are plotted directly; otherwise the address fields are geocoded.
		if (xCoordinate != null && yCoordinate != null) {
			_baseMapWKID = new Integer(_map.getSpatialReference().getID());
			
			if (_operationalWKID != null && _operationalWKID.intValue() != 0 && 
					_operationalWKID.intValue() != _baseMapWKID.intValue() && _geometryService != null) {
				
				Point pnt = new Point(xCoordinate, yCoordinate);
				// The reverse of Map_Tapped_XY: stored points are in the operational WKID and are
				// projected into the map's reference.
				Point projectedPoint = (Point) GeometryEngine.project(pnt, SpatialReference.create(_operationalWKID), _map.getSpatialReference());
				_map.plotUsingXY(projectedPoint.getX(), projectedPoint.getY(), null, singleLocation);
			}
			else if (_operationalWKID == null || _operationalWKID.intValue() == 0 || 
			_operationalWKID.intValue() == _baseMapWKID.intValue()) {
				if (_operationalWKID != null && _operationalWKID.intValue() != _baseMapWKID.intValue() && _baseMapWKID.intValue() == 0) {
					HelperMethods.LongToastShow(this, "Warning: Cannot project as the Map: " + _details.currentMapSetupName + ", uses WKS instead of WKID");					
				}				
				_map.plotUsingXY(xCoordinate, yCoordinate, null, singleLocation);
			}
			
		} else {
			String buildingNumber = location.getBuildingNumber();
			String street = location.getStreet();
			String street2 = location.getStreet2();

			String locationCity = location.getLocationCity();
			String locationState = location.getLocationState();

			// Empty city and state become "" so the address string below has no "null" text.
			if(TextUtils.isEmpty(locationCity)) {
				locationCity = "";
			}
			
			if(TextUtils.isEmpty(locationState)) {
				locationState = "";
			}
			
			String locationZipCode ;
			String tempZipCode = location.getLocationZipCode();
			// A ZIP stored as the text "null" counts as empty.
			if (tempZipCode != null && tempZipCode.trim().equals("null")) {
				locationZipCode = "";
			} else if (tempZipCode != null && !tempZipCode.trim().equals("null")) {
				locationZipCode = tempZipCode;
			} else if (tempZipCode == null){
				locationZipCode = "";
			} else {
				locationZipCode = "";
			}

			String address = null;
			// E.g. "12", "Elm St", "Springfield", "IL", "62701" give "12 Elm St Springfield IL
			// 62701".
			if (street != null && buildingNumber != null) {
				address = buildingNumber + " " + street + " " + locationCity + " " + locationState + " " + locationZipCode;
			} else {
				if (street != null && buildingNumber == null && street2 != null) {
					// With no building number but a second street, an intersection such as "Main
					// St|First Ave Springfield IL 62701" is built.
					address = street + "|" + street2 + " " + locationCity + " " + locationState + " " + locationZipCode;
				} else {
					plotSuccess = false;

					if (singleLocation) {
						_progressDialog.dismiss();
						// Dismiss the progress dialog after execution
						HelperMethods.LongToastShow(ActivityMap.this, "Location cannot be plotted: " + address, Toast.LENGTH_LONG);
					} else if (_queryType == GIVEN_WORKID && assetsPlotted == -1) {
						queryAllAssets(-1, false);
					} else {
						HelperMethods.LongToastShow(ActivityMap.this, "Location cannot be plotted: " + address, Toast.LENGTH_LONG);
					}

					return false;
				}
			}
			
			String addressTolocate = address;

			// if there is no zipcode there needs to be no space character
			if (locationZipCode.equals("")) {
				addressTolocate = addressTolocate.substring(0, addressTolocate.length() - 1);
			}
			// if there is no locationstate there needs to be no space character
			if (locationState.equals("")) {
				// Indexes are computed from the original address; each deletion lies before the
				// one made earlier, so the earlier removal does not shift it.
				addressTolocate = new StringBuilder(addressTolocate).deleteCharAt(address.length() - locationZipCode.length() - 2).toString();
			}
			// if there is no locationcity there needs to be no space character
			if (locationCity.equals("")) {
				addressTolocate = new StringBuilder(addressTolocate).deleteCharAt(address.length() - locationZipCode.length() - locationState.length() - 3).toString();
			}

			String streetNameFieldInLocatorValue = null;

			// Only when the locator has a street-name field is it given building number plus
			// street.
			if (_streetNameFieldInLocator != null)
				streetNameFieldInLocatorValue = buildingNumber + " " + street;

			plotSuccess = _map.plotUsingAddress(addressTolocate, _details.geocodingServiceUrl, _streetNameFieldInLocator, streetNameFieldInLocatorValue, null, singleLocation);

			if (!plotSuccess) {
				if (singleLocation) {
					_progressDialog.dismiss();
				}

				HelperMethods.LongToastShow(ActivityMap.this, "Unable to locate the address: " + addressTolocate, Toast.LENGTH_LONG);
				
				return false;
			}

		}

		// Only single-location plots close the dialog here; batch callers manage it themselves.
		if (singleLocation) {
			_progressDialog.dismiss();
		}
		
		return plotSuccess;
	}

	private String fetchWorkOrderNumber(Integer workOrderID) {
		String result = null;
		
		if (workOrderID != null) {
			String workOrderNumber = null;
			try {
				// Blocking fetch; a communication error leaves the number null.
				WorkOrder workOrder = _businessObjectFactory.GetExisting(workOrderID, null, null, WorkOrder.class);
				workOrderNumber = workOrder.getWorkOrderNumber();
			} catch (RESTCommunicationException e) {
			}

			result = workOrderNumber;
		}
		
		return result;
	}
	
	/**
	 * Loads the previously saved extent for the current map setup
	 */
	private Envelope loadPreviousMapExtent() {
		return MapExtentRepository.getEnvelope(_details.currentMapSetupName);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return _map.retainState();
	}
	
	/**
	 * Gets the map service URL using the map service autonumber
	 * @param mapServiceAutoNumber
	 * @return
	 */
	private String getMapServiceUrl(int mapServiceAutoNumber) {		
		String url = null;
		
		for(MapService service : _details.mapServices){
			// The loop does not stop at a match, so the last service with that AutoNumber wins;
			// null if none match.
			if (service.getAutoNumber() == mapServiceAutoNumber) {
				url = service.getUrl();
			}
		}
		
		return url;
	}
	
	/**
	 * Static, so it outlives this instance; -1 means nothing chosen yet, and 0 to 3 select asset
	 * identify, XY point, address and graphic, in TapIcons order.
	 */
	public static int _selectedTapOption = -1;
	/**
	 * Request codes used to tell settings results from new-work-order results in onActivityResult.
	 */
	private static final int SETTINGS_REQUEST_CODE = 10;
	private static final int WORK_ORDER_ID_REQUEST_CODE = 20;
	public static Integer[] TapIcons = { R.drawable.tapoption_asset,
			R.drawable.tapoption_xy, R.drawable.tapoption_building,
			R.drawable.hand_cursor };
	/**
	 * Modes for findCategoryCodeValue: CURRENT_WORKORDER only returns the code, NEW_WORKORDER also
	 * opens the work order form.
	 */
	private static final int CURRENT_WORKORDER = 1;
	private static final int NEW_WORKORDER = 2;
	private ImageButton _buttonTap;

}
