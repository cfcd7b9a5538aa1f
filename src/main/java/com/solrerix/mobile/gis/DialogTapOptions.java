/*
 * Shows the four tap modes as a list dialog, stores the chosen index in the shared static
 * ActivityMap._selectedTapOption and then notifies the handler. The title icon shows the current
 * mode, or the first icon when nothing is selected (-1).
 */
package com.solrerix.mobile.gis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogTapOptions {
	private Context _context;
	/**
	 * The position in this array is the value stored in _selectedTapOption and also indexes
	 * ActivityMap.TapIcons, so the two arrays must stay in the same order.
	 */
	private final String[] _tapOptions = {"Asset", "X-Y Location", "Address", "Graphics"};
	private IDialogResultHandler _handler;
	private AlertDialog.Builder _customDialog;
	
	public DialogTapOptions(Context context) {
		_context = context;
		_customDialog = new AlertDialog.Builder(context);
		_customDialog.setTitle("Choose an option upon Tap");
		
		if(ActivityMap._selectedTapOption == -1) {
			_customDialog.setIcon(ActivityMap.TapIcons[0]);
		} else {
			_customDialog.setIcon(ActivityMap.TapIcons[ActivityMap._selectedTapOption]);
		}

		_customDialog.setAdapter(new ListAdapterTapOptions(_context, _tapOptions), TapOption_Clicked);
	}
	
	public void setDialogResultHandler(IDialogResultHandler handler) {
		_handler = handler;
	}
	
	public void Show() {
		_customDialog.show();
	}
	
	public static DialogTapOptions Show(Context context, IDialogResultHandler resultHandler) {
		DialogTapOptions dialog = new DialogTapOptions(context);
		dialog.setDialogResultHandler(resultHandler);
		dialog.Show();
		return dialog;
	}
	
	DialogInterface.OnClickListener TapOption_Clicked = new DialogInterface.OnClickListener() {
		 
	    public void onClick(DialogInterface dialog, int position) {
	    	// Stored before the handler runs so the handler sees the new option. ResultReceived
	    	// always gets false because picking an item is not a cancel.
	    	ActivityMap._selectedTapOption = position;
	    	if (_handler != null) _handler.ResultReceived(false);
	    }
	};
}
