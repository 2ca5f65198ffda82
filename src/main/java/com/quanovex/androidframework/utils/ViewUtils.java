/*
 * Returns the current display width and height in pixels, read from the resource display metrics,
 * which follow the current orientation.
 */
package com.quanovex.androidframework.utils;

import android.content.Context;

public class ViewUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
