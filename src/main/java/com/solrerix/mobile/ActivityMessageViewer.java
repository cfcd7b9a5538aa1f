/*
 * Displays a single message passed in the "message" extra and lets the user share just that
 * message. Sharing uses the same write-then-send flow as the message log screen, and the same
 * "log.txt" file name and URI.
 */
package com.solrerix.mobile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.IOException;

public class ActivityMessageViewer extends ActivityBase{

	private String _message;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messageviewer);
		TextView text = (TextView) findViewById(R.id.messageviwer_text);
		Bundle extras = getIntent().getExtras();
		// Without extras, _message stays null and the text view stays empty; the menu handler
		// relies on that null to skip sharing.
		if(extras != null){
			_message = extras.getCharSequence("message").toString();
			text.setText(_message);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.log_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case R.id.menuItemEmailLog:
				// With no message loaded, picking the share item does nothing but still reports
				// the selection as handled.
				if(_message != null){
					CreateLogFile(_message);
				}
				break;
		}
		return true;
	}
	
	private void CreateLogFile(String logText){
		try {
			// Uses the file name the log screen also uses, so both screens share one file and URI.
			HelperMethods.CreateFile(this, "log.txt", logText, Context.MODE_PRIVATE);
		} catch (IOException e) {
			HelperMethods.LongToastShow(this, "The log could not be written: " + e.getMessage());
			// Returning here keeps the send intent from pointing at a file that was not written.
			return;
		}
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/html");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, TextUtils.htmlEncode("Mobile Log"));
		Uri uri = LogFileProvider.getUri("log.txt");
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);  
		// The read grant lets the chosen app open the private file through the provider URI.
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    
		try {
			// If no app can handle the send intent, the user gets a toast instead of a crash.
			startActivity(Intent.createChooser(sendIntent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			HelperMethods.LongToastShow(this, "There are no email clients installed." );
		}
		
	}
	
}
