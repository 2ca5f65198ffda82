/*
 * Single-method callback reporting a tapped view and a tap position.
 */
package com.quanovex.androidframework.widget.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {

	void onPhotoTap(View view, float x, float y);
}
