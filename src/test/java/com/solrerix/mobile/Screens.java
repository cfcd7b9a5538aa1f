package com.solrerix.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Injector;
import com.solrerix.rest.RESTApplication;
import com.solrerix.rest.RESTClient;
import com.solrerix.rest.RESTClientList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import roboguice.inject.InjectorProvider;

/** What the screen tests share: the app's injector, clients, and waiting for background work. */
public class Screens
{
	public static Injector injector()
	{
		return ((InjectorProvider) RuntimeEnvironment.getApplication()).getInjector();
	}

	/** Stores a client the way the settings screen does. */
	public static RESTClient addClient(String name, String host, int port)
	{
		RESTClientList clients = injector().getInstance(RESTClientList.class);
		RESTClient client = injector().getInstance(RESTClient.class);
		client.setName(name);
		client.setHost(host);
		client.setPort(port);
		client.setScheme("http");
		client.Applications.get(RESTApplication.RESTAPI).set_applicationPath("SolrerixMobileRESTAPI");
		clients.add(client);
		clients.Save();
		return client;
	}

	/**
	 * The state a login leaves: a current client at the replacement server and a current user.
	 * The server refuses every activation, so the screens behind the login are started from here.
	 */
	public static RESTClient behindLogin(int port)
	{
		com.solrerix.ClearableClientCache.ClearAllCaches();
		RESTClient client = addClient("City", "127.0.0.1", port);
		SessionVariables session = injector().getInstance(SessionVariables.class);
		session.SetCurrentRESTClient(client);
		session.SetCurrentUserName("jsmith");
		return client;
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Presses a button of the newest dialog and lets its handler run. */
	public static void press(int which)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given one asked for, as the system would. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + type.getSimpleName() + " but was " + intent, intent != null && intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Types into the newest text prompt and presses its OK. */
	public static void answer(String text)
	{
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText(text);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** The shown, non-empty texts of a view and its children, in order. */
	public static List<String> texts(View view)
	{
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
