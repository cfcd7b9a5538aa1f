/*
 * Shows the main menu as a grid of icon tiles and opens the screen or action picked by tile
 * position. The two static arrays list the icons and captions in the same order as the click
 * handler's `switch` cases, from 0 "All Filters" to 12 "Exit". Most options start another activity
 * with request code 0, passing extras such as the record type or IDs read from stored preferences.
 * Exit and a successful deactivation both call `setResult(RESULT_OK)` and `finish()`.
 * `ActivityLogin` starts this screen with request code 0 and finishes itself on that result.
 */
package com.solrerix.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.solrerix.Pixels;
import com.solrerix.concurrency.FetchTaskResult;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.mobile.gis.ActivityMap;
import com.solrerix.rest.DeactivationService;
import com.solrerix.rest.DeleteResult;
import com.solrerix.rest.ICurrentRESTClientProvider;
import com.solrerix.rest.work.WorkOrder;

public class ActivityHub extends ActivityBase{

    /**
     * Holds the "LastFilterID" and "LastWorkOrderID" values read by options 2 and 5. Deactivation
     * also clears "activationCode" from it.
     */
    @Inject IPreferenceRepository _preferences;
    /**
     * Gives the current REST client, whose `AutoNumber` is passed to the settings screen in option
     * 7.
     */
    @Inject ICurrentRESTClientProvider _currentRestClientProvider;
    /**
     * Used only by the deactivation option, to get a `DeactivationService` when the user confirms.
     */
    @Inject Injector _injector;
    public static final int RETURN_TO_HUB_RESULT = 1000;
    @Inject
    Pixels _pixelHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hub);
        // `getRotation()` is measured from the device's natural orientation, so 90 and 270 mean
        // the display is turned a quarter turn from it.
        Display display = getWindowManager().getDefaultDisplay();
        int orientation = display.getRotation();

        GridView grid = (GridView) findViewById(R.id.hub_gridview);
        // Tile width is a third of the screen width when rotated and a quarter otherwise. For a
        // 1200-pixel-wide screen that is 400 pixels rotated and 300 pixels unrotated. The same
        // width goes to the adapter and the grid's column width so tiles fill their columns.
        if(orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)
        {
            grid.setAdapter(new ImageAdapterHub(this,_pixelHelper.getScreenWidth()/3));
            grid.setColumnWidth(_pixelHelper.getScreenWidth()/3);
        }
        else
        {
            grid.setAdapter(new ImageAdapterHub(this, _pixelHelper.getScreenWidth()/4));
            grid.setColumnWidth(_pixelHelper.getScreenWidth()/4);
        }
        // The listener is a field, so it already exists by the time `onCreate` runs and can be
        // attached here.
        grid.setOnItemClickListener(HubOption_Clicked);
    }

    /**
     * Each `position` is the tile index and matches the index into `imageIDs` and
     * `imageDescriptions`. A position with no case does nothing.
     */
    AdapterView.OnItemClickListener HubOption_Clicked = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            Intent clientSettingsIntent;
            Intent activityIntent;
            switch(position)
            {
                case 0:
                    activityIntent = new Intent(ActivityHub.this, ActivityFilterList.class);
                    // Options 0 and 1 open the same filter list. Only the `fetchAll` flag differs:
                    // true for "All Filters", false for "My Filters".
                    activityIntent.putExtra("fetchAll", true);
                    startActivityForResult(activityIntent, 0);
                    break;
                case 1:
                    activityIntent = new Intent(ActivityHub.this, ActivityFilterList.class);
                    activityIntent.putExtra("fetchAll", false);
                    startActivityForResult(activityIntent, 0);
                    break;
                case 2:
                    // The stored ID must parse as an int, or `Integer.parseInt` below throws
                    // `NumberFormatException`. A null value means no filter has been picked yet,
                    // so only a toast is shown.
                    final String lastFilterID = _preferences.getStoredValue("LastFilterID");
                    if(lastFilterID == null)
                    {
                        HelperMethods.LongToastShow(ActivityHub.this, "No last filter found. You must first select a filter.");
                    }
                    else
                    {
                        activityIntent = new Intent(ActivityHub.this, ActivityModuleList.class);
                        // A `Class` object is `Serializable`, so the record type can travel as an
                        // extra. The list screen receives `WorkOrder` together with the filter to
                        // apply.
                        activityIntent.putExtra("type", WorkOrder.class);
                        activityIntent.putExtra("filterID", Integer.parseInt(lastFilterID));
                        startActivityForResult(activityIntent, 0);
                    }
                    break;
                case 3:
                    activityIntent = new Intent(ActivityHub.this, ActivityMap.class);
                    startActivityForResult(activityIntent, 0);
                    break;
                case 4:
                    // Opens the form with only a type and no record ID, for the "New Work Order"
                    // tile.
                    activityIntent = new Intent(ActivityHub.this, ActivityModuleForm.class);
                    activityIntent.putExtra("type", WorkOrder.class);
                    startActivityForResult(activityIntent, 0);
                    break;
                case 5:
                    // As with the last filter, this must be a numeric string, and null falls back
                    // to a toast.
                    final String WOID = _preferences.getStoredValue("LastWorkOrderID");
                    if(WOID == null)
                    {
                        HelperMethods.LongToastShow(ActivityHub.this, "No last Work Order found. You must first select a Work Order.");
                    }
                    else {

                        activityIntent = new Intent(ActivityHub.this, ActivityModuleAndChildren.class);
                        activityIntent.putExtra("recordID", Integer.parseInt(WOID));
                        activityIntent.putExtra("type", WorkOrder.class);
                        startActivityForResult(activityIntent, 0);
                    }
                    break;
                case 6:
                    // Same list screen as option 2, but with no `filterID` extra.
                    Intent intent = new Intent(ActivityHub.this, ActivityModuleList.class);
                    intent.putExtra("type", WorkOrder.class);
                    startActivityForResult(intent, 0);
                    break;
                case 7:
                    clientSettingsIntent = new Intent(ActivityHub.this, ActivityRESTClientSettings.class);
                    // Settings open for the currently selected client in read-only mode
                    // (`allowEdit` false), with `comingFromHub` marking where the screen was
                    // entered from.
                    clientSettingsIntent.putExtra("AutoNumber", _currentRestClientProvider.GetCurrentRESTClient().getAutoNumber());
                    clientSettingsIntent.putExtra("allowEdit", false);
                    clientSettingsIntent.putExtra("comingFromHub", true);
                    startActivityForResult(clientSettingsIntent, 0);
                    break;
                case 8:
                    // `setCancelable(false)` stops back or outside taps from closing the dialog,
                    // so the user must answer Yes or No.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHub.this);
                    builder.setMessage("Are you sure you want to deactivate this device?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The toast shows right away, because `DeactivateAsync`
                                    // returns before the result arrives in `resultReceived`.
                                    HelperMethods.LongToastShow(ActivityHub.this, "Deactivating...");

                                    Injector hubInjector = _injector;

                                    DeactivationService deactivationService = hubInjector.getInstance(DeactivationService.class);

                                    deactivationService.DeactivateAsync(new IFetchTaskResultHandler<DeleteResult>() {
                                        @Override
                                        public void resultReceived(FetchTaskResult<DeleteResult> result) {
                                            // Three outcomes. A transport error shows its text. A
                                            // status of 301 or a `Success` flag counts as
                                            // deactivated. Any other response shows its status
                                            // code and description.
                                            if (result.Error != null)
                                                HelperMethods.LongToastShow(ActivityHub.this, result.Error.toString());
                                            else if (result.Value.StatusCode == 301 || result.Value.Success) {
                                                // Removing the stored activation code means the
                                                // device has to activate again at its next login.
                                                _preferences.clearStoredValue("activationCode");

                                                HelperMethods.LongToastShow(ActivityHub.this, "Device Deactivated.");
                                                // `RESULT_OK` reaches
                                                // `ActivityLogin.onActivityResult` under request
                                                // code 0, which also finishes the login screen.
                                                setResult(RESULT_OK);
                                                finish();
                                            } else
                                                HelperMethods.LongToastShow(ActivityHub.this, "Unexpected response: " + result.Value.StatusCode + " - " + result.Value.Description);
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Closes the dialog only; no request is sent.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    break;
                case 9:
                    // Options 9–11 use `startActivity`, so no result comes back to this screen
                    // from them.
                    startActivity(new Intent(ActivityHub.this, ActivityMessageLog.class));
                    break;
                case 10:
                    String url = "http://help.vendor.example/webhelp/mobile/android/mobilework/v13/onphone/index.html#28034.htm";
                    // `ACTION_VIEW` with an http URI lets the system choose an installed app,
                    // usually a browser, to show the help page.
                    Intent Help = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(Help);
                    break;
                case 11:
                    startActivity(new Intent(ActivityHub.this, ActivityAbout.class));
                    break;
                case 12:
                    // Same result as a successful deactivation, so the login screen finishes too
                    // and the app closes.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }; // end option Clicked

   /**
    * Position i here is tile i and must stay aligned with `imageDescriptions` and the click
    * `switch`. Reordering only one of the three makes tiles open the wrong screen.
    */
   public static Integer[] imageIDs = {
            R.drawable.filter_32,
            R.drawable.your_filters,
           R.drawable.lastfilter,
            R.drawable.show_map_wht_32,
            R.drawable.record_add_32,
           R.drawable.last_wo,
            R.drawable.work_order_32,
            R.drawable.crosstools_32,
            R.drawable.deactivate_32,
           R.drawable.ic_menu_compose,
           R.drawable.help,
            R.drawable.info,
            R.drawable.close_32
    };
    /**
     * Captions in the same order as `imageIDs`.
     */
    public static String[] imageDescriptions = {
            "All Filters",
            "My Filters",
            "Last Filter",
            "Map Mode",
            "New Work Order",
            "Last Work Order",
            "All Work Orders",
            "Settings",
            "Deactivate Device",
            "Log",
            "Help",
            "About",
            "Exit"
    };

}
