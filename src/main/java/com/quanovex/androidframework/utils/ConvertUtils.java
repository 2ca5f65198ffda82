/*
 * Converts density-independent pixels to physical pixels using the display density.
 */
package com.quanovex.androidframework.utils;

import android.content.Context;

public class ConvertUtils {
    /**
     * dp转px，例如density为3时dip2px(10)=30
     */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest integer. For example,
        // 3dp at density 1.5 gives 4.5, plus 0.5 is 5.0, so the result is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
