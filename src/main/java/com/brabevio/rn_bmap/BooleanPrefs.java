/*
 * Reads and writes boolean flags in a private SharedPreferences file named "RN_CAMERA_KIT". A key
 * that was never set reads as false. setBoolean uses apply, so the disk write happens
 * asynchronously while reads in the same process see the new value immediately.
 */
package com.brabevio.rn_bmap;

import android.content.Context;
import android.content.SharedPreferences;

public class BooleanPrefs {
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean val) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putBoolean(key, val).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("RN_CAMERA_KIT", Context.MODE_PRIVATE);
    }
}
