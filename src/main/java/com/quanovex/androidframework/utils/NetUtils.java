/*
 * Reports whether the system has an active network that is connected. It returns false when the
 * connectivity service or the active network is missing.
 */
package com.quanovex.androidframework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
    /**
     * 是否有可用的网络
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // isConnected means a link is up, not that any particular server can be reached.
        return info != null && info.isConnected();
    }
}
