/*
 * Drives the hub screen under Robolectric against the server inherited from AgainstServer. Each
 * test first sets up a logged-in session through Screens.behindLogin, builds the hub, and taps
 * grid tiles through the shared tap helper, which clicks a position and returns the next intent
 * the hub started. The tests check which screen each of the thirteen tiles starts and with which
 * extras, and the toast shown when no last filter or work order is stored. They also check the
 * deactivation prompt and the server's refusal, and how result codes handed back through
 * receiveResult finish or keep the hub and the login.
 */
package com.solrerix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.solrerix.mobile.gis.ActivityMap;
import com.solrerix.rest.RESTClient;
import com.solrerix.rest.work.WorkOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HubTest extends AgainstServer
{
	@Test
	public void thirteenTilesEachOpenTheirScreen()
	{
		// The returned client is kept because the settings tile must pass on its auto number.
		RESTClient client = Screens.behindLogin(server.port());
		ActivityHub hub = Robolectric.buildActivity(ActivityHub.class).setup().get();
		GridView grid = (GridView) hub.findViewById(R.id.hub_gridview);
		assertEquals(13, grid.getAdapter().getCount());
		// Position 12 is the last of the 13 tiles, and its label is Exit; tapping it is tested in
		// exitClosesTheHubAndTheLogin.
		assertEquals("Exit", ((TextView) grid.getAdapter().getView(12, null, grid).findViewById(R.id.hub_description)).getText().toString());

		// Tiles 0 and 1 open the same filter list, told apart only by fetchAll: true for tile 0,
		// false for tile 1. Each default is the opposite of the expected value, so a missing extra
		// fails the check.
		assertTrue(tap(hub, 0, ActivityFilterList.class).getBooleanExtra("fetchAll", false));
		assertFalse(tap(hub, 1, ActivityFilterList.class).getBooleanExtra("fetchAll", true));
		// No last filter is stored yet, so tile 2 starts nothing and only shows a toast; null
		// skips the class check in tap.
		tap(hub, 2, null);
		assertEquals("No last filter found. You must first select a filter.", ShadowToast.getTextOfLatestToast());
		tap(hub, 3, ActivityMap.class);
		Intent add = tap(hub, 4, ActivityModuleForm.class);
		assertEquals(WorkOrder.class, add.getSerializableExtra("type"));
		assertFalse(add.hasExtra("recordID"));
		// Likewise no last work order is stored, so tile 5 only shows a toast.
		tap(hub, 5, null);
		assertEquals("No last Work Order found. You must first select a Work Order.", ShadowToast.getTextOfLatestToast());
		assertEquals(WorkOrder.class, tap(hub, 6, ActivityModuleList.class).getSerializableExtra("type"));
		Intent settings = tap(hub, 7, ActivityRESTClientSettings.class);
		// With -1 as the default, a missing AutoNumber extra fails unless the client's own number
		// is -1.
		assertEquals(client.getAutoNumber(), settings.getIntExtra("AutoNumber", -1));
		assertTrue(settings.getBooleanExtra("comingFromHub", false));
		// Tile 8 is left out here; it opens the deactivation prompt tested below.
		tap(hub, 9, ActivityMessageLog.class);
		// Tile 10 starts a view intent rather than a screen of the app, so only its action is
		// checked.
		assertEquals(Intent.ACTION_VIEW, tap(hub, 10, null).getAction());
		tap(hub, 11, ActivityAbout.class);

		// Storing a last filter and a last work order turns tiles 2 and 5 from toasts into
		// screens. The stored strings arrive as int extras, e.g. "3" becomes filterID 3.
		IPreferenceRepository preferences = Screens.injector().getInstance(IPreferenceRepository.class);
		preferences.setStoredValue("LastFilterID", "3");
		preferences.setStoredValue("LastWorkOrderID", "2");
		assertEquals(3, tap(hub, 2, ActivityModuleList.class).getIntExtra("filterID", -1));
		assertEquals(2, tap(hub, 5, ActivityModuleAndChildren.class).getIntExtra("recordID", -1));
	}

	@Test
	public void deactivationAsksThenShowsTheServersRefusal() throws Exception
	{
		Screens.behindLogin(server.port());
		ActivityHub hub = Robolectric.buildActivity(ActivityHub.class).setup().get();
		// Tile 8 asks for confirmation in a dialog instead of starting a screen.
		tap(hub, 8, null);
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		// The request runs in the background, so the main looper is pumped until a toast mentions
		// the refusal; it must carry the 403 exception text, and the hub must stay open.
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("refused"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.solrerix.rest.RESTCommunicationException: 403"));
		assertFalse(hub.isFinishing());
	}

	@Test
	public void exitClosesTheHubAndTheLogin()
	{
		Screens.behindLogin(server.port());
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		// What a successful validation does (ActivityLogin.LaunchNextScreen); the licence check
		// of the replacement server lets no login get that far.
		Intent start = new Intent(login, ActivityHub.class);
		// Starting for a result makes the hub's result code reach the login through receiveResult
		// below.
		login.startActivityForResult(start, 0);
		ActivityHub hub = Screens.follow(login, ActivityHub.class).get();
		// Exit finishes the hub; handing its result code to the login must finish the login too.
		tap(hub, 12, null);
		assertTrue(hub.isFinishing());
		shadowOf(login).receiveResult(start, shadowOf(hub).getResultCode(), null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void toHubFromAScreenStartedByTheHubComesBack()
	{
		Screens.behindLogin(server.port());
		// A stored last work order lets tile 5 open a record; tile 0 needs nothing stored.
		Screens.injector().getInstance(IPreferenceRepository.class).setStoredValue("LastWorkOrderID", "1");
		ActivityHub hub = Robolectric.buildActivity(ActivityHub.class).setup().get();
		for (int tile : new int[] { 0, 5 })
		{
			Class<? extends Activity> type = tile == 0 ? ActivityFilterList.class : ActivityModuleAndChildren.class;
			Intent intent = tap(hub, tile, type);
			// The screen is built from the very intent the hub started, so it gets the extras the
			// hub sent.
			Activity screen = Robolectric.buildActivity(type, intent).setup().get();
			// To Hub finishes the screen, but unlike Exit, its result code handed back to the hub
			// must leave the hub open.
			shadowOf(screen).clickMenuItem(R.id.dataentrymenu_itemToHub);
			assertTrue(screen.isFinishing());
			shadowOf(hub).receiveResult(intent, shadowOf(screen).getResultCode(), null);
			assertFalse(hub.isFinishing());
		}
	}

	/** Taps a tile; returns what it started, checked against the expected screen (null: nothing or not an activity of the app). */
	static Intent tap(ActivityHub hub, int position, Class<? extends Activity> expected)
	{
		GridView grid = (GridView) hub.findViewById(R.id.hub_gridview);
		// The item listener gets a null view and the position as both position and id.
		grid.performItemClick(null, position, position);
		// getNextStartedActivity takes the intent off Robolectric's queue, so each tap sees only
		// what its own click started, or null.
		Intent started = shadowOf(hub).getNextStartedActivity();
		if (expected != null)
			assertEquals(expected.getName(), started.getComponent().getClassName());
		return started;
	}
}
