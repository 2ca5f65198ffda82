/*
 * Looks up this app's own PackageInfo with no extra flags, so only the basic fields such as the
 * version are filled in. It returns null when the lookup fails.
 */
package com.quanovex.androidframework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
