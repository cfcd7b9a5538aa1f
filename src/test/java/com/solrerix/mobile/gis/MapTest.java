/*
 * Drives the map screens under Robolectric, against either the shared work-order server or private
 * servers started on edited copies of its seed. The tests check layers, tap options, bookmarks,
 * settings and what taps write back to work orders. The static ActivityMap._selectedTapOption
 * doubles as a readiness signal: it is set to -1 before a map opens, and open waits until it
 * changes, so every helper that starts a new map resets it first. tap turns map coordinates into
 * touch events, the dialog and toast helpers observe the outcome, and held reads records back from
 * the server.
 */
package com.solrerix.mobile.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.core.geometry.Envelope;
import com.esri.core.tasks.ags.identify.IdentifyResult;
import com.solrerix.mobile.AgainstServer;
import com.solrerix.mobile.ActivityModuleForm;
import com.solrerix.mobile.R;
import com.solrerix.mobile.Screens;
import com.solrerix.mobile.gis.business.MapSettings;

import com.solrerix.rest.BusinessObjectFactory;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.IDataPager;
import com.solrerix.rest.SystemSettingsFactory;
import com.solrerix.rest.work.WorkOrder;
import com.solrerix.rest.work.WorkOrderAsset;
import com.solrerix.rest.work.WorkOrderLocation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import workserver.WorkServer;

/** The map screens against the replacement server, whose map services answer from its seed. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends AgainstServer
{
	@Before
	public void behindLogin()
	{
		// Each test starts logged in against the shared server; tests that need another server
		// call behindLogin again with that server's port.
		Screens.behindLogin(server.port());
		// The field is static and outlives any one activity; resetting it keeps open from
		// returning on a value left by an earlier map.
		ActivityMap._selectedTapOption = -1;
	}

	/** Starts the map (from the hub when intent is null) and waits until it is loaded with its detail layers. */
	static ActivityMap open(Intent intent) throws Exception
	{
		ActivityMap map = Robolectric.buildActivity(ActivityMap.class, intent).setup().get();
		// Readiness needs two things: the view loaded, and the tap option moved off -1, which
		// marks the detail layers as in too.
		Screens.waitFor(() -> view(map).isLoaded() && ActivityMap._selectedTapOption != -1);
		return map;
	}

	static SolrerixMapView view(ActivityMap map)
	{
		// The view is looked up by id on each call, so it always belongs to the activity passed
		// in.
		return (SolrerixMapView) map.findViewById(R.id.map);
	}

	static Envelope extent(ActivityMap map)
	{
		Envelope e = new Envelope();
		// The current extent's bounds are written into a fresh envelope, so callers hold values
		// taken at this moment.
		view(map).getExtent().queryEnvelope(e);
		return e;
	}

	/** Taps the map at a map point, as a finger would. */
	static void tap(ActivityMap map, double x, double y)
	{
		Envelope e = extent(map);
		SolrerixMapView v = view(map);
		// Map x maps linearly onto pixels from the left edge: with an extent from 0 to 1000 on a
		// 500-pixel-wide view, x = 250 gives px = 125.
		float px = (float) ((x - e.getXMin()) / e.getWidth() * v.getWidth());
		// Screen y grows downward while map y grows upward, so y is measured from the top: a point
		// at the extent's YMax gives py = 0.
		float py = (float) ((e.getYMax() - y) / e.getHeight() * v.getHeight());
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
		// The up comes 50 ms after the down at the same pixel, a short press without movement. The
		// main looper is then idled 500 ms so the tap's handling runs.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Picks a tap option from the tap button's list. */
	static void tapOption(ActivityMap map, int option)
	{
		map.findViewById(R.id.btn_tap).performClick();
		// The option is chosen by clicking its item in the latest dialog; idling the main looper
		// then runs whatever that choice posts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitForToast(String text) throws Exception
	{
		// Only the latest toast is compared, so the wait ends as soon as the most recent toast
		// carries this text.
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void mapModeLoadsTheSetupItsServicesInOrderAndItsDetailLayers() throws Exception
	{
		ActivityMap map = open(null);
		Layer[] layers = view(map).getLayers();
		assertEquals(2, layers.length);
		// The URL carries the shared server's own port, which shows the service list came from
		// that server.
		assertEquals("http://127.0.0.1:" + server.port() + "/gis/rest/services/BaseMap/MapServer", layers[0].getUrl());
		assertTrue(layers[1].getUrl().endsWith("/WorkAssets/MapServer"));
		assertEquals(3857, view(map).getSpatialReference().getID());
		// The full extent is the seeded features' and addresses' bounds, padded by 500.
		assertEquals(-13656540 - 500, layers[0].getFullExtent().getXMin(), 0.001);
		// Once loading ends, the progress indicator is left INVISIBLE rather than GONE, and tap
		// option 0 is selected by default.
		assertEquals(View.INVISIBLE, map.findViewById(R.id.Map_progress).getVisibility());
		assertEquals(0, ActivityMap._selectedTapOption);
	}

	@Test
	public void aMapThatCannotBeHadOffersRetry() throws Exception
	{
		// Starting and at once stopping a server yields a port with nothing listening, so the
		// first load fails. A new server is later started on that same port before the retry.
		WorkServer later = WorkServer.start(0);
		int port = later.port();
		later.stop();
		Screens.behindLogin(port);
		ActivityMap map = Robolectric.buildActivity(ActivityMap.class).setup().get();
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Screens.waitFor(() -> "Unable to Load the Map".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		later = WorkServer.start(port);
		try
		{
			// The positive button of the failure dialog retries the load, which now reaches the
			// server.
			Screens.press(AlertDialog.BUTTON_POSITIVE);
			Screens.waitFor(() -> view(map).isLoaded());
			assertEquals(2, view(map).getLayers().length);
			// The settings the first start could not read are read again, not kept half filled.
			assertEquals(3857, (int) Screens.injector().getInstance(SystemSettingsFactory.class).Get().OperationalWKID);
		}
		finally
		{
			later.stop();
		}
	}

	@Test
	public void aServiceWithNoOrderIsLoaded() throws Exception
	{
		// The base map service comes without its Order.
		WorkServer unordered = seeded(" Order=\"1\"", "");
		try
		{
			// Even without its Order, the base map still comes before the work assets service.
			Layer[] layers = view(open(null)).getLayers();
			assertTrue(layers[0].getUrl().endsWith("/BaseMap/MapServer"));
			assertTrue(layers[1].getUrl().endsWith("/WorkAssets/MapServer"));
		}
		finally
		{
			unordered.stop();
		}
	}

	@Test
	public void layersListsEachServiceAndUncheckingHidesIt() throws Exception
	{
		ActivityMap map = open(null);
		map.findViewById(R.id.btn_layers).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TableLayout table = (TableLayout) dialog.findViewById(R.id.table_of_contents_tLayout);
		// One row per service, with its label in column 0 and its visibility checkbox in column 1.
		assertEquals(2, table.getChildCount());
		TableRow work = (TableRow) table.getChildAt(1);
		assertEquals("Base Map", ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals("Work Assets", ((TextView) work.getChildAt(0)).getText().toString());
		CheckBox box = (CheckBox) work.getChildAt(1);
		assertTrue(box.isChecked());
		box.performClick();
		// Unchecking hides only the layer of its own row; the base map stays visible.
		assertFalse(view(map).getLayers()[1].isVisible());
		assertTrue(view(map).getLayers()[0].isVisible());
	}

	@Test
	public void myLocationZoomsToAFixInsideAndToastsOneOutside() throws Exception
	{
		ActivityMap map = open(null);
		LocationManager manager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled so the location button has a provider to use; the positions
		// below are simulated on it.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		View button = map.findViewById(R.id.btn_mylocation);

		button.performClick();
		// Hydrant HYD-0001 at -13655120, 5702230 in Web Mercator.
		shadowOf(manager).simulateLocation(fix(-122.6701, 45.5138));
		shadowOf(Looper.getMainLooper()).idle();
		Envelope zoomed = extent(map);
		// The expected centre x is the longitude projected to Web Mercator, longitude ×
		// 20037508.34 / 180, allowed 1 unit of error.
		assertEquals(-122.6701 * 20037508.34 / 180, (zoomed.getXMin() + zoomed.getXMax()) / 2, 1);
		// Five miles across, widened to the view's shape.
		assertEquals(8046.72, Math.min(zoomed.getWidth(), zoomed.getHeight()), 1);

		button.performClick(); // stops
		button.performClick();
		// A position far outside the map's extent gives a toast instead of a zoom.
		shadowOf(manager).simulateLocation(fix(2.35, 48.85));
		waitForToast("The current position is outside the bounds of the map.");
	}

	static Location fix(double longitude, double latitude)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		// A current time is set so the location carries a real timestamp rather than 0.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void bookmarksAreAddedListedZoomedToRenamedAndDeleted() throws Exception
	{
		ActivityMap map = open(null);
		// The extent at save time is kept so the later zoom to the bookmark can be compared with
		// it.
		Envelope marked = extent(map);
		map.findViewById(R.id.btn_bookmark).performClick();
		Screens.answer("Downtown");
		waitForToast("Bookmark saved");

		// Moving to a tiny, unrelated extent first makes the zoom back to the bookmark observable.
		view(map).setExtent(new Envelope(0, 0, 10, 10));
		shadowOf(map).clickMenuItem(R.id.mapmenu_itemBookmarks);
		ActivityBookmarks bookmarks = Screens.follow(map, ActivityBookmarks.class).get();
		ListView list = (ListView) bookmarks.findViewById(R.id.bookmarks_listview);
		Screens.waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Downtown", ((Bookmark) list.getAdapter().getItem(0)).BookmarkName);

		// Clicking row 0 closes the bookmarks screen and brings the map back to the saved XMin,
		// within 1 unit.
		list.performItemClick(null, 0, 0);
		assertTrue(bookmarks.isFinishing());
		assertEquals(marked.getXMin(), extent(map).getXMin(), 1);

		shadowOf(map).clickMenuItem(R.id.mapmenu_itemBookmarks);
		bookmarks = Screens.follow(map, ActivityBookmarks.class).get();
		ListView again = (ListView) bookmarks.findViewById(R.id.bookmarks_listview);
		Screens.waitFor(() -> again.getAdapter() != null);
		bookmarks.onContextItemSelected(contextItem(R.id.editBookmark));
		// The adapter in use before the rename is kept, because the list counts as reloaded only
		// once a different adapter instance is set.
		ListAdapter listed = again.getAdapter();
		Screens.answer("Old Town");
		Screens.waitFor(() -> again.getAdapter() != listed);
		assertEquals("Old Town", ((Bookmark) again.getAdapter().getItem(0)).BookmarkName);
		ListAdapter renamed = again.getAdapter();
		// The context item targets position 0, the renamed bookmark, and removing it leaves the
		// reloaded list empty.
		bookmarks.onContextItemSelected(contextItem(R.id.removeBookmark));
		Screens.waitFor(() -> again.getAdapter() != renamed);
		assertEquals(0, again.getAdapter().getCount());

		// Opened with no extent, there is none to save.
		ActivityBookmarks bare = Robolectric.buildActivity(ActivityBookmarks.class).setup().get();
		bare.findViewById(R.id.bookmarks_add).performClick();
		Screens.answer("Nowhere");
		assertEquals("A problem occurred.  Bookmark could not be saved.", ShadowToast.getTextOfLatestToast());
	}

	static RoboMenuItem contextItem(int id)
	{
		// The menu info names adapter position 0 with id 0, so context actions built here always
		// act on the list's first row.
		return new RoboMenuItem(id)
		{
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo()
			{
				return new android.widget.AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		};
	}

	@Test
	public void tapOptionsIdentifyAssetsGiveThePointAndReverseGeocodeTheAddress() throws Exception
	{
		ActivityMap map = open(null);
		// Option 0 identifies assets. The tap on the hydrant also returns the nearby water main,
		// so the spinner lists two results with the hydrant first.
		tapOption(map, 0);
		tap(map, -13655120, 5702230); // hydrant HYD-0001; water main WM-0450 lies 142 m away
		Screens.waitFor(() -> map.findViewById(R.id.identify_spinner) != null);
		Spinner spinner = (Spinner) map.findViewById(R.id.identify_spinner);
		assertEquals(2, spinner.getCount());
		IdentifyResult first = (IdentifyResult) spinner.getAdapter().getItem(0);
		assertEquals("Hydrants", first.getLayerName());
		assertEquals("HYD-0001", first.getValue());
		assertEquals("Water Mains", ((IdentifyResult) spinner.getAdapter().getItem(1)).getLayerName());
		map.findViewById(R.id.identify_button).performClick();
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hydrants Details", shadowOf(details).getTitle());
		ListAdapter attributes = details.getListView().getAdapter();
		// The details dialog lists the identified feature's attributes, four for this hydrant.
		assertEquals(4, attributes.getCount());
		details.dismiss();

		// Option 1 reports the tapped point. X is printed in scientific notation, so only its
		// prefix is checked.
		tapOption(map, 1);
		tap(map, -13655500, 5701880);
		String xy = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.workorder_txtValue)).getText().toString();
		assertTrue(xy, xy.startsWith("X: -1.36555") && xy.contains(",\nY: 57018"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Option 2 reverse-geocodes the tap and offers candidates under "Did you mean?"; choosing
		// one fills the value field.
		tapOption(map, 2);
		tap(map, -13655500, 5701880); // 415 Oak Street
		Screens.waitFor(() -> "Did you mean?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals("415 Oak Street Riverton OR 97100", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("415 Oak Street Riverton OR 97100", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.workorder_txtValue)).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Even with no address near enough, the suggestion dialog still appears, and choosing its
		// first item gives the failure toast.
		tap(map, -13655500, 5701730); // 150 m from every address
		Screens.waitFor(() -> "Did you mean?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Address could not be reverse-geocoded.", ShadowToast.getTextOfLatestToast());
	}

	/** The records of a type under a work order, as the server now holds them. */
	static <T extends EditableBusinessBase> ArrayList<T> held(int workOrderID, Class<T> type) throws Exception
	{
		// Asks the business object factory for page 0 with up to 50 records, so tests check what
		// the screens saved rather than what they display.
		return Screens.injector().getInstance(BusinessObjectFactory.class).Get(workOrderID, null, type, new IDataPager()
		{
			public int getPageSize()
			{
				return 50;
			}

			public int getPageNumber()
			{
				return 0;
			}
		});
	}

	/** Identifies the hydrant HYD-0001 and asks to add it to a work order. */
	static void addHydrant(ActivityMap map) throws Exception
	{
		tap(map, -13655120, 5702230);
		// Waiting until the identify button is shown ensures the identify results are in. Its
		// details dialog's positive button starts the add, and the caller answers the dialog that
		// follows.
		Screens.waitFor(() -> map.findViewById(R.id.identify_button) != null && map.findViewById(R.id.identify_button).isShown());
		map.findViewById(R.id.identify_button).performClick();
		Screens.press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void anIdentifiedAssetGoesToANewWorkOrderThroughTheForm() throws Exception
	{
		ActivityMap map = open(null);
		addHydrant(map);
		Screens.press(AlertDialog.BUTTON_POSITIVE); // Create New
		Screens.waitFor(() -> shadowOf(map).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(map).peekNextStartedActivityForResult();
		// The work order form is started for result with request code 20 and carries the asset's
		// category code.
		assertEquals(20, started.requestCode);
		assertEquals("HYD", started.intent.getStringExtra("codeValue"));
		ActivityModuleForm<?> form = Screens.follow(map, ActivityModuleForm.class).get();
		View save = form.findViewById(R.id.form_save);
		// Save is pressed only after the form has finished loading.
		Screens.waitFor(() -> form.findViewById(R.id.form_loading).getVisibility() != View.VISIBLE);
		save.performClick();
		Screens.waitFor(() -> form.isFinishing());
		int newID = shadowOf(form).getResultIntent().getIntExtra("newID", 0);
		// The form's result is handed to the map with receiveResult, standing in for a real
		// return. The map then adds the asset to the newly saved work order.
		shadowOf(map).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Asset added to Work Order: WO"));

		WorkOrderAsset asset = held(newID, WorkOrderAsset.class).get(0);
		// The stored asset carries the identified hydrant's linking id, common ids, inventory id
		// and category.
		assertEquals(1001, (int) asset.getAssetLinkingID());
		assertEquals("HYD-0001", asset.getAssetCommonID1());
		assertEquals("Main Street at First Avenue", asset.getAssetCommonID2());
		assertEquals(12, (int) asset.getAssetInventoryID());
		assertEquals("HYD", asset.getCategoryCode());
	}

	@Test
	public void anAddressAPointAndAnAssetGoToTheWorkOrderTheMapWasOpenedFor() throws Exception
	{
		// Opening the map with the work order type and record id 7 makes that order the target of
		// Add to Existing.
		Intent intent = new Intent().putExtra("type", WorkOrder.class).putExtra("recordID", 7);
		ActivityMap map = open(intent);

		tapOption(map, 2);
		tap(map, -13655500, 5701880); // 415 Oak Street
		Screens.waitFor(() -> "Did you mean?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.press(AlertDialog.BUTTON_NEUTRAL); // Add to Existing
		waitForToast("Location added to Work Order: WO2025-00007");

		tapOption(map, 1);
		tap(map, -13654000, 5703000);
		// The point is confirmed by the order's location count reaching 2, not by a toast.
		Screens.press(AlertDialog.BUTTON_NEUTRAL);
		Screens.waitFor(() -> held(7, WorkOrderLocation.class).size() == 2);

		tapOption(map, 0);
		addHydrant(map);
		Screens.press(AlertDialog.BUTTON_NEUTRAL);
		waitForToast("Asset added to Work Order: WO2025-00007");

		ArrayList<WorkOrderLocation> locations = held(7, WorkOrderLocation.class);
		// Locations come back in the order they were added: the reverse-geocoded address first,
		// then the tapped point, which must match within 20 units.
		WorkOrderLocation address = locations.get(0);
		assertEquals("415", address.getBuildingNumber());
		assertEquals("Oak Street", address.getStreet());
		assertEquals("Riverton", address.getLocationCity());
		assertEquals("97100", address.getLocationZipCode());
		assertEquals(-13654000, locations.get(1).getXCoordinate(), 20);
		assertEquals(5703000, locations.get(1).getYCoordinate(), 20);
		assertEquals(1001, (int) held(7, WorkOrderAsset.class).get(0).getAssetLinkingID());
	}

	/** The texts of the callout now shown on the map. */
	static String callout(ActivityMap map)
	{
		// The texts under the map view are joined one per line; when none are shown the result is
		// an empty string.
		return String.join("\n", Screens.texts(view(map)));
	}

	@Test
	public void searchFlagsAndZoomsToAnAddressWhoseGraphicShowsItsDetailsUntilTheMapIsCleared() throws Exception
	{
		ActivityMap map = open(null);
		// Option 3 needs graphics on the map. With none it is refused with a toast, so option 0 is
		// restored by hand.
		tapOption(map, 3);
		assertEquals("No graphics found on the Map. Choose another option.", ShadowToast.getTextOfLatestToast());
		tapOption(map, 0);

		shadowOf(map).clickMenuItem(R.id.mapmenu_itemSearch);
		Screens.answer("");
		assertEquals("An address is required to perform a search.", ShadowToast.getTextOfLatestToast());

		shadowOf(map).clickMenuItem(R.id.mapmenu_itemSearch);
		Screens.answer("640 Maple Avenue");
		// A successful search switches the tap option to 3 by itself, which is what the test waits
		// on.
		Screens.waitFor(() -> ActivityMap._selectedTapOption == 3);
		assertEquals(1, view(map).getCountOfGraphics());
		Envelope zoomed = extent(map);
		assertEquals(-13655340, (zoomed.getXMin() + zoomed.getXMax()) / 2, 1);
		assertEquals(5702760, (zoomed.getYMin() + zoomed.getYMax()) / 2, 1);
		// The zoom centres on the address and makes the extent's shorter side 200 units.
		assertEquals(200, Math.min(zoomed.getWidth(), zoomed.getHeight()), 1);

		tap(map, -13655340, 5702760);
		assertEquals("Address\n640 Maple Avenue", callout(map));

		// An extra graphics layer is added so clearing can be seen to remove it: layers drop back
		// to the two services, the option to 0 and the callout to empty.
		view(map).addLayer(new GraphicsLayer());
		shadowOf(map).clickMenuItem(R.id.mapmenu_itemClearMap);
		assertEquals(2, view(map).getLayers().length);
		assertEquals(0, ActivityMap._selectedTapOption);
		assertEquals("", callout(map));
	}

	@Test
	public void showInMapPlotsAWorkOrdersAssetsOrLocationsAsTheSettingsSayAndALocationOrAnAsset() throws Exception
	{
		ActivityModuleForm<?> form = Robolectric.buildActivity(ActivityModuleForm.class,
				new Intent().putExtra("type", WorkOrder.class).putExtra("recordID", 2)).setup().get();
		// The form's map button becomes visible only after the work order loads, so the click
		// waits for it.
		Screens.waitFor(() -> form.findViewById(R.id.form_map).getVisibility() == View.VISIBLE);
		form.findViewById(R.id.form_map).performClick();
		ActivityMap map = Screens.follow(form, ActivityMap.class).get();
		// Plotting a record ends with tap option 3 selected, used here as the sign that plotting
		// finished.
		Screens.waitFor(() -> ActivityMap._selectedTapOption == 3);
		assertEquals("Work Order # WO2025-00002", ((TextView) map.findViewById(R.id.label_workOrderId)).getText().toString());
		assertEquals(View.VISIBLE, map.findViewById(R.id.label_workOrderId).getVisibility());
		// Its sewer main 2001, queried from the work assets service.
		assertEquals(1, view(map).getCountOfGraphics());
		tap(map, -13655520, 5701860);
		assertTrue(callout(map), callout(map).endsWith("MH-101 to MH-102"));

		// With the search option set to Addresses, the same work order plots its locations instead
		// of its assets.
		Screens.injector().getInstance(MapSettings.class).setSelectedWorkOrdersSearchOption("Addresses");
		ActivityMap._selectedTapOption = -1;
		map = open(new Intent().putExtra("type", WorkOrder.class).putExtra("recordID", 2));
		Screens.waitFor(() -> ActivityMap._selectedTapOption == 3);
		// Its location 415 Oak Street has no X-Y, so it is geocoded.
		tap(map, -13655500, 5701880);
		assertEquals("Address\n415 Oak Street Riverton OR 97100", callout(map));

		ActivityMap._selectedTapOption = -1;
		// A location opens by its own record id plus its parent work order id, and its stored X-Y
		// is plotted as a point.
		map = open(new Intent().putExtra("type", WorkOrderLocation.class).putExtra("recordID", 3).putExtra("parentID", 3));
		tap(map, -13654890.10, 5702410.77);
		assertTrue(callout(map), callout(map).startsWith("Point\nX = -1.36548901E7"));

		ActivityMap._selectedTapOption = -1;
		// An asset record opens with its parent work order, whose number then shows in the label.
		map = open(new Intent().putExtra("type", WorkOrderAsset.class).putExtra("recordID", 5).putExtra("parentID", 4));
		tap(map, -13655900, 5702050);
		assertTrue(callout(map), callout(map).endsWith("SGN-STOP-0017"));
		assertEquals("Work Order # WO2025-00004", ((TextView) map.findViewById(R.id.label_workOrderId)).getText().toString());
	}

	/** Starts a server of its own on the seed with the first of each text replaced by the next, behind its login. */
	static WorkServer seeded(String... replacements) throws Exception
	{
		// The seed path is relative to the working directory, so these tests expect to run from
		// the project root.
		String seed = Files.readString(Paths.get("stubs", "server", "seed.xml"));
		for (int i = 0; i < replacements.length; i += 2)
			seed = seed.replaceFirst(replacements[i], replacements[i + 1]);
		Path file = Files.writeString(Files.createTempFile("seed", ".xml"), seed);
		WorkServer own = WorkServer.start(0, file);
		// The temporary seed file is deleted as soon as the server has started from it.
		Files.delete(file);
		// The session is moved behind this server's login, so later opens talk to it rather than
		// to the shared server.
		Screens.behindLogin(own.port());
		return own;
	}

	static Intent location(int recordID, int parentID)
	{
		// Resets the tap option as a side effect, so the map opened with the returned intent is
		// waited on afresh.
		ActivityMap._selectedTapOption = -1;
		return new Intent().putExtra("type", WorkOrderLocation.class).putExtra("recordID", recordID).putExtra("parentID", parentID);
	}

	@Test
	public void showInMapPlotsXYWithNoOperationalWKIDAnAddressWithNoStateAndTellsOfOneWithOnlyACrossStreet() throws Exception
	{
		// Three edits are made. OperationalWKID becomes 0, Oak Street loses its state, and Ash
		// Street's Street attribute is dropped so that location keeps only Street2.
		WorkServer own = seeded("<Setting Name=\"OperationalWKID\">3857", "<Setting Name=\"OperationalWKID\">0",
				"Street=\"Oak Street\" LocationCity=\"Riverton\" LocationState=\"OR\"", "Street=\"Oak Street\" LocationCity=\"Riverton\"",
				"Street=\"Ash Street\" Street2", "Street2");
		try
		{
			// With OperationalWKID 0, the location's X-Y is still plotted as one graphic.
			assertEquals(1, view(open(location(3, 3))).getCountOfGraphics());

			ActivityMap map = open(location(2, 2));
			tap(map, -13655500, 5701880);
			// With no state, the address text simply leaves it out.
			assertEquals("Address\n415 Oak Street Riverton 97100", callout(map));

			open(location(4, 4));
			// Location 4, left with only a cross street, cannot be plotted, and a toast reports
			// this.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Location cannot be plotted"));
		}
		finally
		{
			own.stop();
		}
	}

	static long shown(String title)
	{
		// Counts the shown AlertDialogs with this title, so a repeated failure dialog would count
		// more than once.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && title.equals(shadowOf((AlertDialog) d).getTitle())).count();
	}

	@Test
	public void servicesThatFailAskOnceToRetryAndAnAssetWhoseDetailLayersFailIsNotAdded() throws Exception
	{
		// Points the work link at service 9 and inserts setup entries for services 8 and 9 before
		// service 2; the test expects the detail layers to fail loading.
		WorkServer own = seeded("LinkToMapServiceForWork=\"3\"", "LinkToMapServiceForWork=\"9\"",
				"<MapSetupService ServiceId=\"2\"", "<MapSetupService ServiceId=\"8\"/><MapSetupService ServiceId=\"9\"");
		try
		{
			// Opened for work order 7, the detail layer failure is reported by toast while the map
			// itself still loads.
			ActivityMap map = Robolectric.buildActivity(ActivityMap.class, new Intent().putExtra("type", WorkOrder.class).putExtra("recordID", 7)).setup().get();
			waitForToast("Detail layers failed to load.  Cannot perform query.");
			Screens.waitFor(() -> view(map).isLoaded());
			tapOption(map, 0);
			addHydrant(map);
			Screens.press(AlertDialog.BUTTON_NEUTRAL);
			// Without detail layers the asset is not added, and the failure toast names the target
			// order.
			waitForToast("Failed to add Asset to Work Order: WO2025-00007");

			MapSettings settings = Screens.injector().getInstance(MapSettings.class);
			settings.setShouldUseDefaultMap(false);
			settings.setSelectedMapService("Utilities");
			// A map on the Utilities setup is started only for the dialogs it shows; the activity
			// itself is not kept.
			Robolectric.buildActivity(ActivityMap.class).setup();
			Screens.waitFor(() -> shown("Unable to Load the Map") > 0);
			// Both failing services answer within this.
			for (int i = 0; i < 50; i++)
			{
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// However many of its services fail, exactly one retry dialog is expected.
			assertEquals(1, shown("Unable to Load the Map"));
		}
		finally
		{
			own.stop();
		}
	}

	/** Opens the map's settings, changes the given preference as a user would, and returns the screen. */
	static ActivityMapSettings settings(ActivityMap map)
	{
		shadowOf(map).clickMenuItem(R.id.mapmenu_itemSettings);
		return Screens.follow(map, ActivityMapSettings.class).get();
	}

	/**
	 * Calls the preference's change listener directly, as a user's change would. A checkbox is set
	 * checked only when the listener accepts the change; a list preference's own value is not set
	 * here.
	 */
	static void change(ActivityMapSettings settings, String key, Object value)
	{
		Preference preference = settings.findPreference(key);
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value) && preference instanceof CheckBoxPreference)
			((CheckBoxPreference) preference).setChecked((Boolean) value);
	}

	/** Hands the settings' result back to the map and starts the map it restarts with. */
	static ActivityMap back(ActivityMap map, ActivityMapSettings settings) throws Exception
	{
		settings.finish();
		ShadowActivity.IntentForResult started;
		// Started activities are drained until the one with request code 10 is reached; any
		// earlier ones are discarded.
		do
			started = shadowOf(map).getNextStartedActivityForResult();
		while (started.requestCode != 10);
		shadowOf(map).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		// Applying the settings result makes the map finish and start a new one, which is then
		// followed and waited on as open does.
		assertTrue(map.isFinishing());
		ActivityMap._selectedTapOption = -1;
		ActivityMap restarted = Screens.follow(map, ActivityMap.class).get();
		Screens.waitFor(() -> view(restarted).isLoaded() && ActivityMap._selectedTapOption != -1);
		return restarted;
	}

	@Test
	public void mapDetailsAndSettingsChooseAnotherMapTheDefaultOneAndTheSearchOption() throws Exception
	{
		ActivityMap map = open(null);
		shadowOf(map).clickMenuItem(R.id.mapmenu_itemMapDetails);
		ActivityMapDetails details = Screens.follow(map, ActivityMapDetails.class).get();
		String texts = String.join("\n", Screens.texts(details.getWindow().getDecorView()));
		// The details screen lists setup name, WKID and operational WKID as label and value pairs,
		// in that order.
		assertTrue(texts, texts.contains("Map Setup Name\nCity Base Map\nSpatial Reference WKID\n3857\nOperational Spatial Reference WKID\n3857"));

		ActivityMapSettings settings = settings(map);
		shadowOf(settings).clickMenuItem(R.id.settingsmenu_itemHelp);
		assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
		// The map service list is disabled while the default map is used, so the default is
		// unchecked before a service is chosen.
		assertFalse(settings.findPreference("listMapService").isEnabled());
		change(settings, "chkBoxUseDefaultMap", false);
		change(settings, "listMapService", "Utilities");
		change(settings, "listWOSearchOptions", "Both");
		map = back(map, settings);
		// After the restart the Utilities setup shows three layers, with the water system service
		// second.
		assertEquals(3, view(map).getLayers().length);
		assertTrue(view(map).getLayers()[1].getUrl().endsWith("/WaterSystem/MapServer"));
		assertEquals(MapSettings.WorkOrderSearchOption_Both, Screens.injector().getInstance(MapSettings.class).getSelectedWorkOrdersSearchOption());
		// Both of its identifying services answer a tap; only the work assets service has a hit here.
		ActivityMap utilities = map;
		tap(map, -13656210, 5701450);
		Screens.waitFor(() -> utilities.findViewById(R.id.identify_spinner) != null && utilities.findViewById(R.id.identify_spinner).isShown());
		Spinner hits = (Spinner) map.findViewById(R.id.identify_spinner);
		Screens.waitFor(() -> hits.getCount() == 1);
		assertEquals("HYD-0006", ((IdentifyResult) hits.getAdapter().getItem(0)).getValue());

		settings = settings(map);
		// The chosen service is still selected when the settings are reopened.
		assertEquals("Utilities", ((ListPreference) settings.findPreference("listMapService")).getValue());
		change(settings, "chkBoxUseDefaultMap", true);
		map = back(map, settings);
		// Rechecking the default brings back the two-layer default setup.
		assertEquals(2, view(map).getLayers().length);
	}
}
