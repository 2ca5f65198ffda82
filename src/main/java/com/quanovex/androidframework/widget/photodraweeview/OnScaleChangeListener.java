package com.quanovex.androidframework.widget.photodraweeview;

/**
 * Interface definition for a callback to be invoked when the Photo is scaled.
 */
public interface OnScaleChangeListener {
	
	/**
	 * Callback for when the Photo is scaled.
	 *
	 * @param scaleFactor the relative scale factor (see {@link android.view.ScaleGestureDetector#getScaleFactor()}).
	 * @param focusX      focal point X position
	 * @param focusY      focal point Y position
	 */
	void onScaleChange(float scaleFactor, float focusX, float focusY);
}
