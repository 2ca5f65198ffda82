package com.quanovex.androidframework.widget.photodraweeview;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when the view is tapped.
 */
public interface OnViewTapListener {

	/**
	 * Receives the tapped view along with the tap's x and y coordinates.
	 */
	void onViewTap(View view, float x, float y);

}
