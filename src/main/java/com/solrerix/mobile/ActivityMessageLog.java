/*
 * Shows the global message log in reverse order as a list, opens a tapped entry in
 * ActivityMessageViewer, and lets the user share the whole log. The list and the export both read
 * the same _reverseLog object, so the shared text follows the order shown on screen. Sharing
 * writes the text to a private file named "log.txt", then offers that file through a content URI
 * in a send chooser.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.solrerix.logging.MessageLog;
import com.solrerix.logging.MessageLogEntry;

import java.io.IOException;

public class ActivityMessageLog extends ActivityBase {

	/**
	 * Reverse() is called once, when the activity instance is constructed, so entries logged after
	 * the screen opens are not guaranteed to appear until a new instance is created.
	 */
	MessageLog _reverseLog = MessageLog.GetGlobalLog().Reverse();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagelog);
		ListView list =(ListView) findViewById(R.id.messagelog_listview);
		list.setAdapter(new ListAdapter(this, _reverseLog, null));
		list.setOnItemClickListener(list_itemClicked);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.log_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuItemEmailLog:
				// The export text is rebuilt from every entry each time the menu item is picked.
				CreateLogFile(getEntriesAsString());
				break;
		}
		// Returning true for any item id, handled or not, reports the selection as consumed.
		return true;
	}
	
	private void CreateLogFile(String logText){
		// On a write failure the method returns before building the intent, so no share is offered
		// for a file that was not written.
		try {
			HelperMethods.CreateFile(this, "log.txt", logText, Context.MODE_PRIVATE);
		} catch (IOException e) {
			HelperMethods.LongToastShow(this, "The log could not be written: " + e.getMessage());
			return;
		}
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/html");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, TextUtils.htmlEncode("Mobile Log"));
		// The file is exposed through LogFileProvider's URI, and the read-grant flag lets the
		// receiving app open it without its own access to this app's private storage.
		Uri uri = LogFileProvider.getUri("log.txt");
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);  
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    
		try {
			// The chooser lets the user pick the target; ActivityNotFoundException is caught when
			// no installed app handles the send intent.
			startActivity(Intent.createChooser(sendIntent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			HelperMethods.LongToastShow(this, "There are no email clients installed." );
		}
	}
	
	private String getEntriesAsString(){
		StringBuilder sb = new StringBuilder();
		for(MessageLogEntry entry : _reverseLog) {
			sb.append(entry);
			// Each entry is written with its own toString and followed by a CRLF, giving one entry
			// per line.
			sb.append("\r\n");
		}
		return sb.toString();
	}
	
	OnItemClickListener list_itemClicked = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked position is used directly as an index into the adapter's _items list.
			ListAdapter<MessageLogEntry> adapter = (ListAdapter<MessageLogEntry>) parent.getAdapter();
			MessageLogEntry dataSource = adapter._items.get(position);
			Intent intent = new Intent(ActivityMessageLog.this, ActivityMessageViewer.class);
			// Only the entry's Message text is passed on, under the "message" key that
			// ActivityMessageViewer reads.
			intent.putExtra("message", dataSource.Message);
			startActivity(intent);
		}
	};
}
