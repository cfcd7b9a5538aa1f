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

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutAndLogTest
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

		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(about.findViewById(R.id.RESTVersion).getVisibility() != View.VISIBLE);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("RESTCommunicationException"));
	}

	@Test
	public void logListsNewestFirstOpensAnEntryAndEmailsTheLog()
	{
		MessageLog.Insert("First", "older entry");
		MessageLog.Insert("Second", "newer entry");
		ActivityMessageLog log = Robolectric.buildActivity(ActivityMessageLog.class).setup().get();
		ListView list = (ListView) log.findViewById(R.id.messagelog_listview);
		assertTrue(list.getAdapter().getItem(0).toString().contains("newer entry"));

		shadowOf(list).performItemClick(0);
		ActivityMessageViewer viewer = Screens.follow(log, ActivityMessageViewer.class).get();
		assertTrue(text(viewer, R.id.messageviwer_text).contains("newer entry"));

		shadowOf(log).clickMenuItem(R.id.menuItemEmailLog);
		Intent send = shadowOf(log).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		File file = new File(stream.getPath());
		assertTrue(file.exists() && file.length() > 0);
	}

	static String text(android.app.Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
