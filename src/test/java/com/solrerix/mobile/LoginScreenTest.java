/*
 * Checks the login screen's client spinner and menu under Robolectric. Clients are stored through
 * Screens.addClient, with ports 1 and 2 that are only stored and shown.
 */
package com.solrerix.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends ScreenTest
{
	@Test
	public void spinnerListsClientsAndPickingOneMakesItCurrent()
	{
		Screens.addClient("North", "127.0.0.1", 1);
		Screens.addClient("South", "127.0.0.1", 2);
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		Spinner spinner = (Spinner) login.findViewById(R.id.login_clients);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals(2, spinner.getAdapter().getCount());
		assertEquals("South", spinner.getAdapter().getItem(1).toString());

		// The main looper is idled to deliver the selection, which must make South the session's
		// current client.
		spinner.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("South", Screens.injector().getInstance(SessionVariables.class).GetCurrentRESTClient().getName());
	}

	@Test
	public void menuOpensClientSettingsAboutAndLog()
	{
		Screens.addClient("North", "127.0.0.1", 1);
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		// Each menu item must start its own screen; follow fails otherwise.
		shadowOf(login).clickMenuItem(R.id.menu_itemClientSettings);
		Screens.follow(login, ActivityClientList.class);
		shadowOf(login).clickMenuItem(R.id.menu_itemAbout);
		Screens.follow(login, ActivityAbout.class);
		shadowOf(login).clickMenuItem(R.id.menu_itemLog);
		Screens.follow(login, ActivityMessageLog.class);
	}
}
