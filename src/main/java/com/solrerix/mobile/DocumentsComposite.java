/*
 * Runs the add-document flow for activity results as a singleton. WillHandleOnActivityResult
 * decides whether a result is one to act on. HandleOnActivityResult builds and shows a fresh
 * DocumentsPopup, then, for a non-cancelled result with a uri, asks for a description. The
 * dialog's Ok passes the uri and text to the popup's BeginDocumentUpload. The popup and the last
 * Uri live in fields that Show sets, so Show or EnsureOpen must run before Ok is pressed.
 */
package com.solrerix.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

@Singleton
public class DocumentsComposite {

	public Uri Uri;
	
	@Inject
	Injector _injector;
	
	DocumentsPopup _documentsPopup;

	/**
	 * Inflates dialog_add_document and reads the description field when Ok is pressed; Cancel does
	 * nothing.
	 */
	public void PromptForDocumentDescription(final Uri uri, final Activity contextActivity) {

		AlertDialog.Builder alert = new AlertDialog.Builder(contextActivity);
		LayoutInflater inflater = (LayoutInflater) contextActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	    View addDocumentView = inflater.inflate(R.layout.dialog_add_document, null);
		alert.setView(addDocumentView);
		final EditText descText = (EditText) addDocumentView.findViewById(R.id.txt_webdesc);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
		  public void onClick(DialogInterface dialog, int whichButton) { 
			  String inputText = descText.getText().toString();
			  // Uses whatever popup the latest Show created; HandleOnActivityResult creates it
			  // just before this dialog opens.
			  _documentsPopup.BeginDocumentUpload(uri, inputText);
		  } 
		});

		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) { 
				  // Canceled.
			  } 
			});

		final AlertDialog dialog = alert.create();
		// The keyboard stays hidden when the dialog opens, and the mode switches to pan on the
		// first focus change of the field.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		descText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
		}); 
		dialog.show();
	}
	
	public boolean WillHandleOnActivityResult(int requestCode, int resultCode) { 
		
		// is it a cancel... but there is no documents popup to cancel...?
		boolean handle = false;
		// Skips only a cancel that arrives while an existing popup is closed. Otherwise it handles
		// the three add request codes, or any cancel. For example, a cancel with no popup yet
		// returns true.
		if(resultCode != Activity.RESULT_CANCELED || _documentsPopup == null || _documentsPopup.IsDocumentsOpen) { 
		
			// do we care? 
			handle = requestCode == DocumentsPopup.DOCUMENT_ADDPICTURE
					|| requestCode == DocumentsPopup.DOCUMENT_ADDEXISTING
					|| requestCode == DocumentsPopup.DOCUMENT_ADDVIDEO
					|| resultCode == Activity.RESULT_CANCELED;
		}

		return handle;
	}

	public void HandleOnActivityResult(int requestCode, int resultCode, Uri uri, Object contextObject, Activity contextActivity) {
		
		// if we're even doing this... make sure the documents popup is open
		EnsureOpen(contextObject, uri, contextActivity);
		if(uri != null && resultCode != Activity.RESULT_CANCELED)
			PromptForDocumentDescription(uri, contextActivity);
	}
	
	public void Show(Object uriHolder, Uri uri, Activity contextActivity) {

		// Each call replaces the stored popup and Uri.
		_documentsPopup = new DocumentsPopup(contextActivity, uriHolder, _injector, uri);
		Uri = uri;
		_documentsPopup.Show();
	}
	
	public void EnsureOpen(Object uriHolder, Uri uri, Activity contextActivity) {
		Show(uriHolder, uri, contextActivity);
	}
}
