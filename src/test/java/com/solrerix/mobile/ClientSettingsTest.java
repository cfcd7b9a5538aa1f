/*
 * Drives the client-settings screen under Robolectric in three ways. The first is a first-run
 * setup from the welcome screen that saves a client and then offers it on the login screen. The
 * second covers the screen's required-field, number and unsaved-change checks, and the third its
 * email action. Values are entered through type(), which runs each preference's change listener
 * the way the preference dialog does, so rejected input never reaches the stored text.
 */
package com.solrerix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.Spinner;

import com.solrerix.rest.RESTApplication;
import com.solrerix.rest.RESTClient;
import com.solrerix.rest.RESTClientList;
import com.solrerix.rest.work.WorkOrderTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientSettingsTest extends ScreenTest
{
	@Test
	public void setupSavesTheClientRemovesEvaluationAndLoginOffersIt() throws Exception
	{
		// The list is the injected shared one, so the settings screen's save shows up here.
		// EnsureEvalClient first puts an evaluation client in it, and the later size of 1 shows
		// that the save replaced that client rather than adding beside it.
		RESTClientList clients = Screens.injector().getInstance(RESTClientList.class);
		clients.EnsureEvalClient();
		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		welcome.findViewById(R.id.welcome_setupButton).performClick();
		// Screens.follow builds the activity that the welcome screen started, so these settings
		// are the ones the setup button launched.
		ActivityController<ActivityRESTClientSettings> controller = Screens.follow(welcome, ActivityRESTClientSettings.class);
		ActivityRESTClientSettings settings = controller.get();

		type(settings, "clientName", "City");
		type(settings, "clientHost", "127.0.0.1");
		type(settings, "clientPort", "8080");
		type(settings, "clientScheme", "http");
		type(settings, "clientRestApplicationPath", "api");
		type(settings, "clientPageSize", "5");
		type(settings, "clientConnectionTimeout", "3000");
		// The module checkbox is keyed by the task class's simple name. Unchecking it must show up
		// as false for that class in getSelectModules.
		CheckBoxPreference tasks = (CheckBoxPreference) settings.findPreference(WorkOrderTask.class.getSimpleName());
		tasks.setChecked(false);
		settings.findViewById(R.id.pref_btnSave).performClick();
		// Save finishes the screen, and waiting for that ensures the client list has been written
		// before it is read.
		Screens.waitFor(() -> settings.isFinishing());

		assertEquals(1, clients.size());
		RESTClient saved = clients.get(0);
		assertEquals("City", saved.getName());
		assertEquals(8080, saved.getPort());
		assertEquals(5, saved.getDefaultPageSize());
		assertEquals(3000, saved.getConnectionTimeout());
		assertEquals("api", saved.Applications.get(RESTApplication.RESTAPI).get_applicationPath());
		assertFalse(saved.getSelectModules().get(WorkOrderTask.class));

		// Returning RESULT_OK to the welcome screen is what moves it on to the login screen, whose
		// spinner must then select the new client.
		shadowOf(welcome).receiveResult(settings.getIntent(), Activity.RESULT_OK, null);
		ActivityLogin login = Screens.follow(welcome, ActivityLogin.class).get();
		Spinner spinner = (Spinner) login.findViewById(R.id.login_clients);
		assertEquals("City", spinner.getSelectedItem().toString());
	}

	@Test
	public void requiredFieldsNumbersAndUnsavedChanges()
	{
		ActivityRESTClientSettings settings = Robolectric.buildActivity(ActivityRESTClientSettings.class).setup().get();
		// With nothing entered, both the host and the application path are missing. showedToast
		// finds the host message among all shown toasts, and the latest toast being the path
		// message shows that the path check comes after the host check; the screen stays open.
		settings.findViewById(R.id.pref_btnSave).performClick();
		assertTrue(ShadowToast.showedToast("Host required"));
		assertEquals("REST Application Path required", ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());

		EditTextPreference port = (EditTextPreference) settings.findPreference("clientPort");
		// The listener rejects the non-number, so type() skips setText and the port keeps its
		// prior value of 443, and an alert explains why.
		type(settings, "clientPort", "80a");
		assertEquals("443", port.getText());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Enter a valid number"));

		// Back with unsaved edits asks first, and only the positive button lets the screen finish.
		settings.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unsaved Changes", shadowOf(ask).getTitle().toString());
		assertFalse(settings.isFinishing());
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void emailSettingsSendsNamesAndLinesIntactInTheMailto()
	{
		ActivityRESTClientSettings settings = Robolectric.buildActivity(ActivityRESTClientSettings.class).setup().get();
		type(settings, "clientHost", "127.0.0.1");
		// The three prompts are answered in turn. The first two answers become the Name line of
		// the body and the third becomes the Agency line.
		settings.findViewById(R.id.pref_btnEmail).performClick();
		Screens.answer("Ann");
		Screens.answer("O'Neil");
		Screens.answer("Water & Sewer");
		// The started intent carries the mail intent in EXTRA_INTENT.
		Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Splitting the raw scheme-specific part on & must give exactly two pieces, so the &
		// inside the agency was encoded and did not break the mailto fields. The second piece is
		// decoded to check that the body keeps the apostrophe and the & intact.
		String[] fields = mail.getData().getEncodedSchemeSpecificPart().split("&");
		assertEquals(2, fields.length);
		String body = Uri.decode(fields[1]);
		assertTrue(body, body.contains("\nHost: 127.0.0.1\n") && body.endsWith("\nName: Ann O'Neil\nAgency: Water & Sewer"));
	}

	/** Enters a value as the preference's dialog does on Ok. */
	static void type(ActivityRESTClientSettings settings, String key, String value)
	{
		// Fails with the key as its message when the screen has no such preference. The change
		// listener decides acceptance, and only an accepted value is stored, as the dialog's Ok
		// would do.
		EditTextPreference preference = (EditTextPreference) settings.findPreference(key);
		assertNotNull(key, preference);
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value))
			preference.setText(value);
	}
}
