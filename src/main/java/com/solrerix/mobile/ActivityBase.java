package com.solrerix.mobile;

import android.content.Intent;

import roboguice.activity.RoboActivity;

public class ActivityBase extends RoboActivity
{
	/**
	 * Static, so every activity in the process shares it. returnToHub sets it, and the hub clears
	 * it when the result reaches it.
	 */
	private static boolean ReturningToHubHack = false; // A private flag that tells hub that child finished is requesting return.
	/**
	 * A result code of 1000 (or a pending return) finishes each activity in turn until the hub is reached.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The hub check comes first so the hub ends the chain instead of finishing itself too.
		// ActivityModuleAndChildren returns 1000 without the flag, so either one ends the chain here.
		if ((ReturningToHubHack || resultCode == ActivityHub.RETURN_TO_HUB_RESULT) && this instanceof ActivityHub) {
			// When we get here, we have returned to the hub.
			ReturningToHubHack = false;
		} else if (resultCode == ActivityHub.RETURN_TO_HUB_RESULT || ReturningToHubHack) {
			// This takes the user all the way back to the hub no matter how deep their history is.
			this.returnToHub();
		}
	}

	protected void returnToHub() {
		// Set before finishing, so each activity below keeps finishing even if the result code it
		// receives is not 1000.
		ReturningToHubHack = true;
		// when hosted inside a parent activity, the result goes to the parent
		if (this.getParent() == null) {
			this.setResult(ActivityHub.RETURN_TO_HUB_RESULT);
		} else {
			this.getParent().setResult(ActivityHub.RETURN_TO_HUB_RESULT);
		}
		this.finish();
	}


}
