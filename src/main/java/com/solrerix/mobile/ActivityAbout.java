/*
 * Shows an about screen with the device name from the injected name provider, website, phone and
 * email text from string resources, and the app's version name and code from the package manager.
 * The server REST version is requested through the injected version factory. Its result handler
 * fills in and reveals the RESTVersion view. The rest of onCreate sets up the other fields without
 * waiting for that result. Tapping the email field opens a chooser for a mail-composing intent,
 * and a toast appears when no app can handle it.
 */
package com.solrerix.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.solrerix.IDeviceNameProvider;
import com.solrerix.concurrency.FetchTaskResult;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.rest.RESTCommunicationException;
import com.solrerix.rest.RESTVersion;
import com.solrerix.rest.RESTVersionFactory;

import roboguice.activity.RoboActivity;

public class ActivityAbout extends RoboActivity
{
	@Inject
	RESTVersionFactory _RESTVersionProvider;

	@Inject
	IDeviceNameProvider _nameProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutlucity);

		// When the result arrives, a 404 from the server is shown as the fixed text rather than as
		// an error. Any other error shows a toast and leaves the version view as it was. Success
		// shows the latest version taken from the returned value.
		_RESTVersionProvider.GetVersionAsync(new IFetchTaskResultHandler<RESTVersion>() {
			@Override
			public void resultReceived(FetchTaskResult<RESTVersion> result) {
				TextView restVersionView = (TextView)findViewById(R.id.RESTVersion);
				String version = null;

				if (result.Error != null) {
					// If the error is an HTTP request, check the response code to see if it's a 404. If it is, set the appropriate version.
					if ((result.Error instanceof RESTCommunicationException) && (((RESTCommunicationException)result.Error).Response != null) && (((RESTCommunicationException)result.Error).Response.StatusCode == 404))
						version = "7.4 or earlier.";
					else {
						// This also covers a RESTCommunicationException that has no response.
						// Returning here skips the visibility and text updates below.
						HelperMethods.LongToastShow(ActivityAbout.this, result.Error.toString());
						return;
					}
				} else
					version = result.Value.getLatestVersion();

				// This line is reached only after a success or a 404, so these are the only paths
				// that reveal the view.
				restVersionView.setVisibility(View.VISIBLE);
				restVersionView.setText("REST Version: " + version);
			}
		});
		TextView solrerixUrl = (TextView)this.findViewById(R.id.solrerixUrl);
		// Wrapping the resource text in a SpannableString lets Linkify attach link spans to it.
		// LinkMovementMethod then makes those spans respond to taps.
		SpannableString spannedUrl = new SpannableString(this.getText(R.string.solrerixUrl));

		TextView deviceID = (TextView)this.findViewById(R.id.deviceID);
		deviceID.setText(_nameProvider.getDeviceName());

		Linkify.addLinks(spannedUrl, Linkify.WEB_URLS);
		solrerixUrl.setText(spannedUrl);
		solrerixUrl.setMovementMethod(LinkMovementMethod.getInstance());

		TextView solrerixCall = (TextView) this.findViewById(R.id.solrerixCall);
		SpannableString spannedCall = new SpannableString(this.getText(R.string.solrerixCall));
		Linkify.addLinks(spannedCall, Linkify.PHONE_NUMBERS);
		solrerixCall.setText(spannedCall);
		solrerixCall.setMovementMethod(LinkMovementMethod.getInstance());
		

		TextView versionText = (TextView)findViewById(R.id.versionName);
		TextView versionCode = (TextView)findViewById(R.id.versionCode);
		PackageInfo packageInfo;
		try {
			// Flags of 0 ask only for basic package info, which is enough for versionName and
			// versionCode. The checked exception is rethrown unchecked, so a failure here ends
			// onCreate with a crash.
			packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		} //shouldn't happen
		
		versionText.setText("Version: " + packageInfo.versionName);
		versionCode.setText("Version Code: " + packageInfo.versionCode); 

		TextView solrerixEmail = (TextView) this.findViewById(R.id.solrerixEmail);
		SpannableString spannedEmail = new SpannableString(this.getText(R.string.solrerixEmail));
		Linkify.addLinks(spannedEmail, Linkify.EMAIL_ADDRESSES);
		solrerixEmail.setText(spannedEmail);
		solrerixEmail.setMovementMethod(LinkMovementMethod.getInstance());
		// Tapping builds a mailto URI with an HTML-encoded subject and sends it with
		// ACTION_SENDTO. That action targets apps that handle mailto, and the intent is wrapped in
		// a chooser.
		solrerixEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uriText = "mailto:info@vendor.example?subject=" + TextUtils.htmlEncode("Mobile Feedback");
				Uri uri = Uri.parse(uriText);
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(uri);
				try {
					startActivity(Intent.createChooser(sendIntent, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					// When no activity matches, startActivity throws ActivityNotFoundException,
					// which is shown as a toast here instead.
					HelperMethods.LongToastShow(ActivityAbout.this, "There are no email clients installed.");
				}
			}
		});
	}
}
