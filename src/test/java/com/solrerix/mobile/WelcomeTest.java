/*
 * Checks the welcome screen's three entry paths. It shows its buttons and moves on to login only
 * once a client exists. The evaluation button creates and selects an evaluation client. Requesting
 * credentials walks three prompts before handing off to a mail chooser. Each test builds a fresh
 * activity, and dialog answers and followed activities go through Screens.
 */
package com.solrerix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.solrerix.rest.RESTClientList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends ScreenTest
{
	@Test
	public void showsThreeButtonsAndGoesToLoginOnlyWithACustomClient()
	{
		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		assertEquals("Welcome", welcome.getTitle().toString());
		for (int id : new int[] { R.id.welcome_evalButton, R.id.welcome_setupButton, R.id.welcome_requestCredentialsButton })
			assertEquals(View.VISIBLE, welcome.findViewById(id).getVisibility());
		// With no client configured the screen stays put and starts nothing.
		assertNull(shadowOf(welcome).getNextStartedActivity());

		Screens.addClient("City", "127.0.0.1", 1);
		// After addClient a freshly built welcome screen is needed; that new instance goes
		// straight to login.
		welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		Screens.follow(welcome, ActivityLogin.class);
	}

	@Test
	public void evaluationCreatesTheEvaluationClientAndOpensLogin()
	{
		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		welcome.findViewById(R.id.welcome_evalButton).performClick();

		RESTClientList clients = Screens.injector().getInstance(RESTClientList.class);
		assertEquals(1, clients.size());
		assertEquals("Evaluation", clients.get(0).getName());
		assertTrue(clients.HasEvalClient());
		ActivityLogin login = Screens.follow(welcome, ActivityLogin.class).get();
		assertEquals("Evaluation", Screens.injector().getInstance(SessionVariables.class).GetCurrentRESTClient().getName());
		// With the single evaluation client, the login screen's client list is expected to be
		// gone, not merely invisible.
		assertEquals(View.GONE, login.findViewById(R.id.login_clients).getVisibility());
	}

	@Test
	public void requestCredentialsAsksThreeAnswersThenStartsTheMailChooser()
	{
		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		View button = welcome.findViewById(R.id.welcome_requestCredentialsButton);

		button.performClick();
		// An empty first answer stops at the first prompt with a toast naming First Name.
		Screens.answer("");
		assertEquals("First Name is required in order to request credentials.", ShadowToast.getTextOfLatestToast());

		button.performClick();
		Screens.answer("Ann");
		Screens.answer("Lee");
		// Both names are given and the third prompt, for the agency, is dismissed with its
		// negative button, which also yields a toast.
		Screens.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Agency is required in order to request credentials.", ShadowToast.getTextOfLatestToast());

		button.performClick();
		Screens.answer("Ann");
		Screens.answer("Lee");
		Screens.answer("Springfield");
		Intent chooser = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The agency typed last appears in the data URI of the mail intent, which the chooser
		// carries as its EXTRA_INTENT.
		assertTrue(mail.getData().toString().contains("Springfield"));
	}
}
