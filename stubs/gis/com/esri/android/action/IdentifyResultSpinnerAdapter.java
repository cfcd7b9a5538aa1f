// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.android.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.esri.core.tasks.ags.identify.IdentifyResult;

import java.util.ArrayList;
import java.util.List;

/** A spinner adapter over identify results; each row reads "layer name: value". */
public class IdentifyResultSpinnerAdapter extends BaseAdapter {
	private final Context _context;
	private final List<IdentifyResult> _results;

	public IdentifyResultSpinnerAdapter(Context context, List<IdentifyResult> results) {
		_context = context;
		_results = results == null ? new ArrayList<IdentifyResult>() : results;
	}

	@Override
	public int getCount() {
		return _results.size();
	}

	@Override
	public Object getItem(int position) {
		return _results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(_context);
		IdentifyResult result = _results.get(position);
		view.setText(result.getLayerName() + ": " + result.getValue());
		return view;
	}
}
