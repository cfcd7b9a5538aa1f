/*
 * Shows an alert dialog with the location being added to a work order and passes the user's button
 * choice to a handler. The type string decides what is shown: an address, a map point's
 * coordinates, or an identified asset. The constructor fills the builder, and the static Show sets
 * the handler before showing so that clicks can reach it. Create New and Add to Existing both call
 * AddToWorkOrder with the type and differ only in the flag, while Cancel only cancels.
 */
package com.solrerix.mobile.gis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.esri.core.tasks.ags.identify.IdentifyResult;
import com.solrerix.mobile.R;

public class DialogAddToWorkOrder {
	/**
	 * Set only through the static Show. When the instance Show is called on its own, this stays
	 * null and the two save buttons do nothing.
	 */
	IWorkOrderDialogResultHandler _handler;
	private TextView _locationValue;
	private Point _point;
	private IdentifyResult _asset;
	private String _type;
	private String _address;
	
	private AlertDialog.Builder _customDialog;
	
	public DialogAddToWorkOrder(Context context, String type, String address, Point point, IdentifyResult asset, boolean isAbleToAddToWorkOrder) {
		_customDialog = new AlertDialog.Builder(context);
		_customDialog.setTitle("Add to Work Order");
		_customDialog.setIcon(R.drawable.ic_input_add);
		_type = type;
		_address = address;
		_point = point;
		_asset = asset;
		
		LayoutInflater linflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View locationLayout = linflate.inflate(R.layout.dialog_addtoworkorder, null);
		_locationValue = (TextView)locationLayout.findViewById(R.id.workorder_txtValue);
		
		// type must be non-null because equals is called on it, and any other string leaves the
		// inflated text as it is. Only the argument that matches the type is read, so "Point"
		// needs a non-null point and "Asset" needs a non-null asset.
		if (_type.equals("Address")) {
			_locationValue.setText(_address);
		} else if (_type.equals("Point")) {
			// For example, point (12.5, 40.0) is shown as "X: 12.5," on one line and "Y: 40.0" on
			// the next.
			_locationValue.setText("X: " + _point.getX() + ",\nY: " + _point.getY());
		} else if (_type.equals("Asset")) {
			_locationValue.setText(_asset.getLayerName() + " - " + _asset.getValue());
		}
		
		_customDialog.setPositiveButton("Create New", Save_onClicked);
		_customDialog.setNegativeButton("Cancel", Cancel_onClicked);
		// The neutral button is added only when adding to an existing order is allowed, so
		// otherwise SaveToExisting_onClicked is never reached.
		if (isAbleToAddToWorkOrder) {
			_customDialog.setNeutralButton("Add to Existing", SaveToExisting_onClicked);	
		}
		_customDialog.setView(locationLayout);
	}	
	
	public void Show() {
		_customDialog.show();
	}
	
	public static DialogAddToWorkOrder Show(Context context, String type, String address, Point point, IdentifyResult asset, boolean isAbleToAddToWorkOrder, IWorkOrderDialogResultHandler resultHandler) {
		DialogAddToWorkOrder dialog = new DialogAddToWorkOrder(context, type, address, point, asset, isAbleToAddToWorkOrder);
		dialog.setWorkOrderDialogResultHandler(resultHandler);
		dialog.Show();
		return dialog;
	}
	
	private void setWorkOrderDialogResultHandler(IWorkOrderDialogResultHandler handler) {
		_handler = handler;
	}
	
	/**
	 * Instance field initializers run before the constructor body, so these listeners are already
	 * assigned when the constructor hands them to the builder.
	 */
	DialogInterface.OnClickListener Save_onClicked = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int position) {
			if (_handler != null) _handler.AddToWorkOrder(_type, false);
		}
	};
	
	DialogInterface.OnClickListener SaveToExisting_onClicked = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int position) {
			if (_handler != null) _handler.AddToWorkOrder(_type, true);
		}
	};
	
	DialogInterface.OnClickListener Cancel_onClicked = new DialogInterface.OnClickListener() {
	 
	    public void onClick(DialogInterface dialog, int position) {
	        dialog.cancel();
	    }
	};
}
