// Stand-in for the outside GIS SDK, which no package registry serves. Written from the project's
// calls only; see stubs/gis/README.md.
package com.esri.android.map;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

/**
 * A popup box on the map: the map lays it out with its bottom centre at a map point, kept inside
 * the view, at most maxWidth pixels wide. One per map.
 */
public class Callout {
	private final MapView _map;
	private final FrameLayout _frame;
	private int _maxWidth;
	private Point _anchor;

	Callout(MapView map) {
		_map = map;
		_frame = new FrameLayout(map.getContext());
		GradientDrawable box = new GradientDrawable();
		box.setColor(0xFFFFFFFF);
		float density = map.getResources().getDisplayMetrics().density;
		box.setStroke((int) Math.max(1, density), 0xFF555555);
		box.setCornerRadius(4 * density);
		_frame.setBackground(box);
		int pad = (int) (6 * density);
		_frame.setPadding(pad, pad, pad, pad);
		_frame.setVisibility(View.GONE);
		map.addView(_frame);
	}

	public void setContent(View content) {
		_frame.removeAllViews();
		if (content != null) {
			if (content.getParent() instanceof ViewGroup) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			_frame.addView(content);
		}
		_map.requestLayout();
	}

	/** In pixels; 0 or less means only the view's width bounds it. */
	public void setMaxWidth(int maxWidth) {
		_maxWidth = maxWidth;
		_map.requestLayout();
	}

	/** Shows the callout at a map point; a null point hides it. */
	public void show(Point mapPoint) {
		_anchor = mapPoint;
		_frame.setVisibility(mapPoint == null ? View.GONE : View.VISIBLE);
		_map.requestLayout();
	}

	public void hide() {
		_frame.setVisibility(View.GONE);
	}

	View view() {
		return _frame;
	}

	int maxWidth() {
		return _maxWidth;
	}

	Point anchor() {
		return _anchor;
	}
}
