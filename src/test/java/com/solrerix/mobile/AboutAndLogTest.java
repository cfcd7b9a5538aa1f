/*
 * Robolectric tests of the About screen and the message log screens. The About test starts the
 * login screen with a loopback client and no server behind it. It checks the device, version and
 * contact texts, then waits for the failed REST call to surface as a toast. The log test inserts
 * two entries and checks that the newer one is listed first. It opens that entry in the viewer and
 * emails the log from both screens, reading each attachment back through sentFile.
 */
package com.solrerix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrerix.IDeviceNameProvider;
import com.solrerix.logging.MessageLog;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutAndLogTest extends ScreenTest
{
	@Test
	public void aboutShowsDeviceVersionLinksAndTheErrorWithoutAServer() throws Exception
	{
		Screens.addClient("Nowhere", "127.0.0.1", 9);
		Robolectric.buildActivity(ActivityLogin.class).setup();
		ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();

		String device = Screens.injector().getInstance(IDeviceNameProvider.class).getDeviceName();
		assertEquals(device, text(about, R.id.deviceID));
		assertTrue(text(about, R.id.versionName).startsWith("Version: "));
		assertTrue(text(about, R.id.versionCode).startsWith("Version Code: "));
		assertEquals(about.getText(R.string.solrerixUrl).toString(), text(about, R.id.solrerixUrl));
		assertEquals(about.getText(R.string.solrerixCall).toString(), text(about, R.id.solrerixCall));
		assertEquals(about.getText(R.string.solrerixEmail).toString(), text(about, R.id.solrerixEmail));

		// The version request fails in the background, so the test waits for its toast before
		// checking that the RESTVersion view stays hidden.
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(about.findViewById(R.id.RESTVersion).getVisibility() != View.VISIBLE);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("RESTCommunicationException"));
	}

	@Test
	public void logListsNewestFirstOpensAnEntryAndEmailsTheLog() throws Exception
	{
		MessageLog.Insert("First", "older entry");
		MessageLog.Insert("Second", "newer entry");
		ActivityMessageLog log = Robolectric.buildActivity(ActivityMessageLog.class).setup().get();
		ListView list = (ListView) log.findViewById(R.id.messagelog_listview);
		// Row 0 holds the entry inserted last, which shows the list runs newest first.
		assertTrue(list.getAdapter().getItem(0).toString().contains("newer entry"));

		shadowOf(list).performItemClick(0);
		ActivityMessageViewer viewer = Screens.follow(log, ActivityMessageViewer.class).get();
		assertTrue(text(viewer, R.id.messageviwer_text).contains("newer entry"));

		shadowOf(log).clickMenuItem(R.id.menuItemEmailLog);
		// The log screen's attachment holds the whole log, including the older entry; the viewer's
		// attachment begins with the entry it shows.
		assertTrue(sentFile(log).contains("older entry"));
		shadowOf(viewer).clickMenuItem(R.id.menuItemEmailLog);
		assertTrue(sentFile(viewer).startsWith("newer entry"));
	}

	/** The mail app gets a private file, readable only through the URI it is granted. */
	static String sentFile(android.app.Activity activity) throws Exception
	{
		// The started intent carries the real send intent in EXTRA_INTENT, as a chooser does.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Without the read grant, the receiving app could not open the private content URI.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		// Reading through the content resolver goes through the provider registered for the URI's
		// authority, just as the mail app would.
		try (InputStream in = activity.getContentResolver().openInputStream(stream))
		{
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	static String text(android.app.Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
