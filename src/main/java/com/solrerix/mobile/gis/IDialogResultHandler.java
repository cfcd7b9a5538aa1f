/*
 * Callback from a dialog, and DialogTapOptions passes false after an option is picked.
 */
package com.solrerix.mobile.gis;

public interface IDialogResultHandler {
	void ResultReceived(boolean cancelled);
}
