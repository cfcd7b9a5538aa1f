/*
 * Walks the client list screen through each of its actions with two clients added. Tapping a row
 * opens settings for that client's AutoNumber with editing allowed. The context menu's edit, help
 * and delete items act on the chosen row, and delete takes effect only after the confirm dialog's
 * positive button. The add button opens settings without an AutoNumber.
 */
package com.solrerix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrerix.rest.RESTClient;
import com.solrerix.rest.RESTClientList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ClientListTest extends ScreenTest
{
	@Test
	public void listsEditsDeletesAndAddsClients()
	{
		RESTClient north = Screens.addClient("North", "127.0.0.1", 1);
		Screens.addClient("South", "127.0.0.1", 2);
		ActivityClientList screen = Robolectric.buildActivity(ActivityClientList.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.client_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("North", list.getAdapter().getItem(0).toString());

		shadowOf(list).performItemClick(0);
		Intent edit = Screens.follow(screen, ActivityRESTClientSettings.class).get().getIntent();
		assertEquals(north.getAutoNumber(), edit.getIntExtra("AutoNumber", -1));
		assertTrue(edit.getBooleanExtra("allowEdit", false));

		screen.onContextItemSelected(item(R.id.clientList_editClient, list, 1));
		// The settings screen shows the name South, so the edit item opened the client in row 1.
		assertEquals("South", Screens.follow(screen, ActivityRESTClientSettings.class).get().findPreference("clientName").getSummary());

		screen.onContextItemSelected(item(R.id.clientList_itemHelp, list, 0));
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

		screen.onContextItemSelected(item(R.id.clientList_deleteClient, list, 0));
		// After confirmation, both the injected RESTClientList and the list adapter drop North.
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		RESTClientList clients = Screens.injector().getInstance(RESTClientList.class);
		assertEquals(1, clients.size());
		assertFalse(clients.contains(north));
		assertEquals(1, list.getAdapter().getCount());

		screen.findViewById(R.id.client_add).performClick();
		Intent add = Screens.follow(screen, ActivityRESTClientSettings.class).get().getIntent();
		// Only the missing AutoNumber extra tells this add intent apart from the edit intents
		// above.
		assertFalse(add.hasExtra("AutoNumber"));
	}

	/**
	 * Builds a menu item that carries the AdapterContextMenuInfo a long press on that row would
	 * supply. The row view, position and id all come from the given position.
	 */
	static RoboMenuItem item(int id, final ListView list, final int position)
	{
		return new RoboMenuItem(id)
		{
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo()
			{
				return new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position);
			}
		};
	}
}
