/*
 * Exercises two features against the test server that AgainstServer provides, each behind a
 * logged-in session. The first is choosing an extra work-order field in the client settings so
 * that it appears, filled and savable, on the record form. The second is the documents popup of a
 * work order, which lists existing documents and adds web links and picked files. Results are
 * checked by re-reading records from the server through the FormTest helpers.
 */
package com.solrerix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.solrerix.rest.work.WorkOrder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Extra fields chosen in the settings, and a work order's documents. */
@RunWith(RobolectricTestRunner.class)
public class FormExtrasTest extends AgainstServer
{
	@Before
	public void login()
	{
		// Every test needs a session pointing at this test's server before any screen starts.
		Screens.behindLogin(server.port());
	}

	@Test
	public void aFieldSelectedInTheSettingsIsOnTheForm() throws Exception
	{
		ActivityHub hub = Robolectric.buildActivity(ActivityHub.class).setup().get();
		// Hub tile 7 opens the client settings, and their Work Orders preference leads to the
		// field chooser.
		shadowOf((GridView) hub.findViewById(R.id.hub_gridview)).performItemClick(7);
		ActivityRESTClientSettings settings = Screens.follow(hub, ActivityRESTClientSettings.class).get();
		Preference workOrders = settings.findPreference("Work Orders");
		workOrders.getOnPreferenceClickListener().onPreferenceClick(workOrders);
		ActivitySelectFields select = Screens.follow(settings, ActivitySelectFields.class).get();
		ListView list = (ListView) select.findViewById(R.id.fieldsListView);
		Screens.waitFor(() -> list.getAdapter() != null);
		// Scans the whole list for the Description row. The index stays -1 when the row is absent,
		// so the assert below fails plainly.
		int description = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().equals("Description"))
				description = i;
		assertTrue(description >= 0);
		shadowOf(list).performItemClick(description);
		assertTrue(list.isItemChecked(description));
		// Back sets the chooser's result, which the test hands to the settings screen itself
		// before saving so the chosen field is part of what gets saved.
		select.onBackPressed();
		shadowOf(settings).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		settings.findViewById(R.id.pref_btnSave).performClick();
		Screens.waitFor(settings::isFinishing);
		// A stored field that the server no longer defines is left off.
		CustomField retired = new CustomField();
		retired.ClientID = Screens.injector().getInstance(SessionVariables.class).GetCurrentRESTClient().getAutoNumber();
		retired.ModuleID = Screens.injector().getInstance(IModuleIDTranslator.class).getModuleIDFrom(WorkOrder.class);
		retired.PropertyName = "Retired";
		retired.IsOld = true;
		Screens.injector().getInstance(CustomFieldSQLRepository.class).Add(retired);

		ActivityModuleForm<?> form = FormTest.form(WorkOrder.class, 7, null);
		EditText text = FormTest.text(form, "Description");
		assertEquals("Check the drainage near the park entrance.", text.getText().toString());
		// Emergency was not chosen, so the form has no input view for it.
		assertNull(FormTest.field(form, "Emergency"));
		text.setText("Drain is clear now.");
		FormTest.save(form);
		Screens.waitFor(form::isFinishing);
		// Reading back from the server confirms that the added field is saved with the record.
		assertEquals("Drain is clear now.", FormTest.read(WorkOrder.class, 7, null).getString("Description"));
	}

	static ListView documents(Dialog popup) throws Exception
	{
		// The button panel becoming visible is taken as the sign that the popup has finished
		// loading. Only after that is the list's content meaningful to the caller.
		ListView list = (ListView) popup.findViewById(R.id.documents_listview);
		Screens.waitFor(() -> popup.findViewById(R.id.btn_panel).getVisibility() == View.VISIBLE);
		return list;
	}

	@Test
	public void documentsAreListedAndAddedAsLinksAndFiles() throws Exception
	{
		ActivityModuleForm<?> empty = FormTest.form(WorkOrder.class, 2, null);
		// The documents button shows even for a work order with no documents. Its popup then shows
		// the no-records text and hides the list.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.form_documents).getVisibility());
		empty.findViewById(R.id.form_documents).performClick();
		Dialog none = ShadowDialog.getLatestDialog();
		documents(none);
		assertEquals(View.VISIBLE, none.findViewById(R.id.documents_norecords).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.documents_listview).getVisibility());
		none.dismiss();

		ActivityModuleForm<?> form = FormTest.form(WorkOrder.class, 1, null);
		form.findViewById(R.id.form_documents).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		ListView list = documents(popup);
		// Work order 1 starts with two documents, each listed as its description, a dash and a
		// date.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Hydrant flushing procedure - 03/01/2025", list.getAdapter().getItem(0).toString());

		popup.findViewById(R.id.btn_addweb).performClick();
		AlertDialog web = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) web.findViewById(R.id.txt_weburl)).setText("http://docs.example/hydrants/model-5");
		((EditText) web.findViewById(R.id.txt_webdesc)).setText("Hydrant manual");
		web.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The link is added asynchronously, and the list grows to three with the new entry last.
		Screens.waitFor(() -> list.getAdapter().getCount() == 3);
		assertTrue(list.getAdapter().getItem(2).toString().startsWith("Hydrant manual - "));

		ActivityModuleForm<?> second = FormTest.form(WorkOrder.class, 2, null);
		second.findViewById(R.id.form_documents).performClick();
		documents(ShadowDialog.getLatestDialog()).getRootView();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_addexisting).performClick();
		// The add-existing button starts a content picker for a result, which the test answers
		// with a temporary file.
		Intent picker = shadowOf(second).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		File file = File.createTempFile("valve-sketch", ".txt");
		Files.write(file.toPath(), new byte[500 * 1024]); // the seed's limit is 2048 KB
		// 500 * 1024 is 512000 bytes, under the 2097152 bytes of 2048 KB, so after the description
		// prompt the upload is accepted.
		shadowOf(second).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		AlertDialog describe = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) describe.findViewById(R.id.txt_webdesc)).setText("Valve sketch");
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The dialog shown just before the description prompt is the documents list that
		// afterwards shows the uploaded file. It is captured now because the prompt is the latest
		// dialog at this point.
		Dialog reopened = shown.get(shown.size() - 2);
		describe.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView files = (ListView) reopened.findViewById(R.id.documents_listview);
		Screens.waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1);
		assertTrue(files.getAdapter().getItem(0).toString().startsWith("Valve sketch - "));
		WorkOrder saved = FormTest.read(WorkOrder.class, 2, null);
		// Adding a file marks the record as having documents, both on the server and in the form's
		// own data source.
		assertTrue(saved.getDocumentAvailable());
		assertTrue(((WorkOrder) second._dataSource).getDocumentAvailable());

		reopened.findViewById(R.id.btn_addexisting).performClick();
		// 2048 * 1024 + 1 is 2097153 bytes, one byte over the limit, so the upload is refused with
		// a toast that gives the exact size.
		Files.write(file.toPath(), new byte[2048 * 1024 + 1]);
		shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// String.valueOf guards the wait against there being no toast yet.
		Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("The file is"));
		assertEquals("The file is 2097153 bytes; the largest document the server accepts is 2048 KB.", ShadowToast.getTextOfLatestToast());
	}
}
