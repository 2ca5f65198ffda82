package com.quanovex.androidframework.widget.photodraweeview;

/**
 * Receives gestures as increments: onDrag gives movement since the last call and onScale gives a
 * relative factor, so receivers must accumulate them.
 */
public interface OnScaleDragGestureListener {

	/**
	 * Callback when the scale completes successfully.
	 */
	void onScaleEnd();

	/**
	 * Callback when the user drags with one or zero fingers.
	 *
	 * @param dx The change of this on the x-axis, since the last call.
	 * @param dy The change of this on the y-axis, since the last call.
	 */
	void onDrag(float dx, float dy);

	/**
	 * Callback when the user scales with two fingers.
	 *
	 * @param scaleFactor The relative scale factor (see {@link android.view.ScaleGestureDetector#getScaleFactor()}).
	 * @param focusX      focal point X position
	 * @param focusY      focal point Y position
	 */
	void onScale(float scaleFactor, float focusX, float focusY);

	/**
	 * Callback when the user performs a fling motion gesture with one finger
	 */
	void onFling(float startX, float startY, float velocityX,
	             float velocityY);
}
