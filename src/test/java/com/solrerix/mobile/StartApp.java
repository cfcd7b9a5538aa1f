/*
 * Launches the app's launcher activity under Robolectric with a work-order server running, then
 * prints the screen's title and its visible non-empty texts. start gets the launcher class from
 * the package manager's launch intent and builds it through full setup. print then walks the
 * window's view tree depth-first before the server is stopped.
 */
package com.solrerix.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import workserver.WorkServer;

/**
 * The start command (see README): starts the replacement server, launches the manifest's launcher
 * activity through the manifest's application class and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		// A workserver.port system property picks the port; without one, 0 is passed and the port
		// actually used is read back from server.port().
		WorkServer server = WorkServer.start(Integer.getInteger("workserver.port", 0));
		System.out.println("Replacement work-order server on 127.0.0.1:" + server.port());
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("== " + activity.getTitle() + " ==");
		print(activity.getWindow().getDecorView());
		server.stop();
	}

	static void print(View view)
	{
		// An invisible or gone view is skipped together with its whole subtree, so hidden children
		// are never printed even if they are marked visible themselves.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
