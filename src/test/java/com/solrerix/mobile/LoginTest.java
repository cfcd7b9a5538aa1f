/*
 * Runs the login screen against the server inherited from AgainstServer. It submits an empty form,
 * then a username and password, then an activation code, and checks the toast and field visibility
 * after each. A second test opens About after the login screen and checks the REST version
 * reported by the server.
 */
package com.solrerix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AgainstServer
{
	@Test
	public void activationIsRefusedAndATypedCodeIsDropped() throws Exception
	{
		Screens.addClient("City", "127.0.0.1", server.port());
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		View button = login.findViewById(R.id.login_btnLogin);
		View codeField = login.findViewById(R.id.login_activationCode);

		// With nothing typed, the button only asks for a username and password.
		button.performClick();
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Username and Password Required", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.login_user)).setText("jsmith");
		((EditText) login.findViewById(R.id.login_pass)).setText("water123");
		button.performClick();
		// The server's Bad Request answer makes the activation code field and its label appear.
		Screens.waitFor(() -> codeField.getVisibility() == View.VISIBLE);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Bad Request - If you are attempting to activate your device"));
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_labelActivationCode).getVisibility());

		((TextView) codeField).setText("A1B2C3");
		button.performClick();
		// The refused code must not stay stored for the client, and the field stays shown for
		// another try.
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("invalid username or activation code"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Validation Error 401"));
		assertNull(Screens.injector().getInstance(CurrentActivationCodeTracker.class).getActivationCodeForCurrentClient());
		assertEquals(View.VISIBLE, codeField.getVisibility());
	}

	@Test
	public void aboutShowsTheServersVersion() throws Exception
	{
		Screens.addClient("City", "127.0.0.1", server.port());
		// The login screen is built first so that About has a current client to ask.
		Robolectric.buildActivity(ActivityLogin.class).setup();
		ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
		TextView version = (TextView) about.findViewById(R.id.RESTVersion);
		// The version is fetched in the background and shown when it arrives.
		Screens.waitFor(() -> version.getVisibility() == View.VISIBLE);
		assertEquals("REST Version: 7.60", version.getText().toString());
	}
}
