/*
 * Lists the REST clients held in the injected RESTClientList and lets the user add, edit or delete
 * them. Adding and editing both open ActivityRESTClientSettings for a result. Editing passes the
 * client's AutoNumber and an allowEdit flag. A RESULT_OK from either request rebuilds the adapter
 * through loadClients. Deleting asks for confirmation, removes the client from the shared list,
 * saves it and rebuilds the list. When the activity is started with the isFirstTimeUser extra, a
 * dialog prompts the user to add a client right away.
 */
package com.solrerix.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.inject.Inject;
import com.solrerix.rest.RESTClient;
import com.solrerix.rest.RESTClientList;

import roboguice.activity.RoboActivity;

public class ActivityClientList extends RoboActivity
{
	/**
	 * Separate request codes let onActivityResult accept results only from the two settings flows,
	 * add and edit.
	 */
	private static final int REQUEST_CODE_MODIFY_CLIENT = 20;
	// request code to track when a new client is added
	protected static final int REQUEST_CODE_NEW_CLIENT = 10;

	private ListView _listClients = null;

	/**
	 * This same list object backs the adapter and is changed in place on delete. Rebinding after
	 * Save therefore shows the removal.
	 */
	@Inject RESTClientList _clientList;

	// the listener for the button click to add a new client
	View.OnClickListener ClientAdd_Clicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent addClient = new Intent(ActivityClientList.this, ActivityRESTClientSettings.class);
			ActivityClientList.this.startActivityForResult(addClient, REQUEST_CODE_NEW_CLIENT);
		}
	};

	// the listener for when a client in the list is clicked
	AdapterView.OnItemClickListener Client_Clicked = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Intent showClient = new Intent(ActivityClientList.this, ActivityRESTClientSettings.class);

			@SuppressWarnings("unchecked")
			ArrayAdapter<RESTClient> adapter = (ArrayAdapter<RESTClient>) adapterView.getAdapter();

			// The settings activity is told which client to show by its AutoNumber, not by the
			// object itself.
			showClient.putExtra("AutoNumber", adapter.getItem(position).getAutoNumber());
			// this tells the activity to make all of the fields editable
			showClient.putExtra("allowEdit", true);
			ActivityClientList.this.startActivityForResult(showClient, REQUEST_CODE_MODIFY_CLIENT);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_clientlist);

		_listClients = (ListView) findViewById(R.id.client_list);
		// loadClients uses _listClients, so the findViewById above must run first.
		this.loadClients();

		// set the listener
		_listClients.setOnItemClickListener(Client_Clicked);

		// Register for context menu.
		registerForContextMenu(_listClients);

		// the add button
		ImageView clientAdd = ((ImageView) this.findViewById(R.id.client_add));
		clientAdd.setOnClickListener(ClientAdd_Clicked);

		Bundle extras = getIntent().getExtras();
		// When the extras are missing or the flag is false, the prompt is skipped.
		if ((extras != null) && (extras.getBoolean("isFirstTimeUser")))
			firstTimeClientAddition();
	}

	/**
	 * Loads all of the clients stored on the device into the list
	 */
	private void loadClients() {
		// A new adapter is built on each call instead of notifying the old one. It wraps
		// _clientList directly, so the list shows whatever the shared list holds at that moment.
		ArrayAdapter<RESTClient> adapter = new ArrayAdapter<RESTClient>(this, android.R.layout.simple_list_item_1, _clientList);
		_listClients.setAdapter(adapter);
	}

	/**
	 * The prompt offers only an Add button. It starts the same new-client flow as the add icon,
	 * with REQUEST_CODE_NEW_CLIENT.
	 */
	private void firstTimeClientAddition() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Add new Client");
		dialog.setMessage("A client must be configured before you can proceed.");
		dialog.setIcon(android.R.drawable.ic_input_add);
		dialog.setPositiveButton("Add", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// we are adding a new client
				Intent addClient = new Intent(ActivityClientList.this, ActivityRESTClientSettings.class);
				ActivityClientList.this.startActivityForResult(addClient, REQUEST_CODE_NEW_CLIENT);
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// determine if we should reload the connection list
		if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CODE_NEW_CLIENT || requestCode == REQUEST_CODE_MODIFY_CLIENT)) {
			this.loadClients();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.titleContextMenu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contextmenu_client, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Both values are final so the delete confirmation, which runs later, still refers to the
		// row that was long-pressed.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		@SuppressWarnings("unchecked")
		final ArrayAdapter<RESTClient> adapter = (ArrayAdapter<RESTClient>) _listClients.getAdapter();

		switch (item.getItemId()) {
		case R.id.clientList_editClient:
			Intent showClient = new Intent(ActivityClientList.this, ActivityRESTClientSettings.class);
			showClient.putExtra("AutoNumber", adapter.getItem(info.position).getAutoNumber());
			// this tells the activity to make all of the fields editable
			showClient.putExtra("allowEdit", true);
			startActivityForResult(showClient, REQUEST_CODE_MODIFY_CLIENT);
			break;
		case R.id.clientList_deleteClient:

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("Are you sure you want to delete the client?");
			dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The client is looked up only when Yes is tapped, using the adapter captured
					// when the menu item was chosen.
					RESTClient itemToApply = adapter.getItem(info.position);
					_clientList.remove(itemToApply);
					// Save persists the list after the removal. loadClients then binds a fresh
					// adapter over the changed list.
					_clientList.Save();
					ActivityClientList.this.loadClients();
				}
			});
			dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();

			break;

		case R.id.clientList_itemHelp:
			// Help opens a fixed web page in whichever app handles ACTION_VIEW for it.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.vendor.example/webhelp/mobile/android/mobilework/v13/onphone/index.html#29217.htm"));
			startActivity(browserIntent);
			break;

		default:
			// Items this activity doesn't handle go to the superclass, and its result is returned.
			// Every handled item falls through to return true.
			return super.onContextItemSelected(item);
		}

		return true;
	}

}
