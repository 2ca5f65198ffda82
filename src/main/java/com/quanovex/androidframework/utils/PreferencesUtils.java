/*
 * Reads and writes long and string values in one private SharedPreferences file used by every
 * caller of this class. Each setter calls commit, which writes synchronously. A value is therefore
 * on disk when the call returns, and the calling thread is blocked meanwhile.
 */
package com.quanovex.androidframework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的SharedPreferences
 */
public class PreferencesUtils {
    private static final String NAME = "quanovex_preferences";

    private static SharedPreferences get(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long def) {
        // SharedPreferences throws ClassCastException when the key holds a value of another type.
        return get(context).getLong(key, def);
    }

    public static void setLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).commit();
    }

    public static String getString(Context context, String key, String def) {
        return get(context).getString(key, def);
    }

    public static void setString(Context context, String key, String value) {
        get(context).edit().putString(key, value).commit();
    }
}
