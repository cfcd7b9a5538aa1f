/*
 * Shows a dialog with one row per map layer, made of a label and a checkbox that switches that
 * layer's visibility right away. The constructor walks the layers in order and names each one
 * after the map service whose URL matches the layer URL. It stops once it has made as many rows as
 * there are map services. The OK button only closes the dialog, because checkbox changes are
 * already applied.
 */
package com.solrerix.mobile.gis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.esri.android.map.Layer;
import com.solrerix.mobile.R;
import com.solrerix.rest.gis.MapService;

import java.util.ArrayList;

public class DialogTableOfContents {
	AlertDialog.Builder _customDialog;
	Layer[] _layers;
	ArrayList<MapService> _mapServices;

	public DialogTableOfContents(Context context, Layer[] layers, ArrayList<MapService> mapServices) {
		_layers = layers;
		_mapServices = mapServices;
		_customDialog = new AlertDialog.Builder(context);
		_customDialog.setTitle(context.getString(R.string.titleTableofContents));
		LayoutInflater linflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		_customDialog.setPositiveButton("OK", okay_click);
		
		View tableOfContentsLayout = linflate.inflate(R.layout.dialog_tableofcontents, null);
		TableLayout tLayout = (TableLayout)tableOfContentsLayout.findViewById(R.id.table_of_contents_tLayout);
		
		int layerNo = 0;
		for (Layer layer : _layers) {
			layerNo ++;
			
			// The row limit goes by position, but the name lookup goes by URL. For example, 5
			// layers and 3 services give rows for the first three layers only.
			if (layerNo > _mapServices.size()) break;
			
			//Create table row
			TableRow tRow = new TableRow(context);
			tRow.setGravity(Gravity.CENTER);
			tRow.setLayoutParams(new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			//Create label for layer
			TextView lblLayerName = new TextView(context);
			String layerName = getMapServiceName(layer.getUrl());
			lblLayerName.setText(layerName);
			tRow.addView(lblLayerName);
			
			//Create checkbox
			CheckBox chkBoxLayer = new CheckBox(context);
			// The checked state is set before the listener is attached at wireUpCheckChanged, so
			// this first setChecked does not change the layer's visibility.
			if (layer.isVisible()) {
				chkBoxLayer.setChecked(true);
			} else {
				chkBoxLayer.setChecked(false);
			}

			wireUpCheckChanged(chkBoxLayer, layer);
			tRow.addView(chkBoxLayer);
			
			//Add table row to table layout
			tLayout.addView(tRow);
		}
		_customDialog.setView(tableOfContentsLayout);
	}
	
	public void Show() {
		_customDialog.show();
	}
	
	public static DialogTableOfContents Show(Context context, Layer[] layers, ArrayList<MapService> mapServices) {
		DialogTableOfContents dialog = new DialogTableOfContents(context, layers, mapServices);
		dialog.Show();
		return dialog;
	}
	
	DialogInterface.OnClickListener okay_click = new DialogInterface.OnClickListener() { 
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	/**
	 * Returns null when no service matches. The loop does not stop at the first match, so when
	 * several services share a URL the last one's name is used. TextUtils.equals treats two nulls
	 * as equal.
	 */
	private String getMapServiceName(String url) {
		String name = null;

		for (MapService service : _mapServices) {
			if (TextUtils.equals(service.getUrl(), url)) {
				name = service.getName();
			}
		}
		
		return name;
	}
	
	/**
	 * layer is final so the anonymous listener can capture it, which ties each checkbox to its own
	 * layer.
	 */
	private void wireUpCheckChanged(CheckBox chkBoxLayer, final Layer layer) {
		chkBoxLayer.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					layer.setVisible(true);
				} else {
					layer.setVisible(false);
				}
			}
		});
	}
}
