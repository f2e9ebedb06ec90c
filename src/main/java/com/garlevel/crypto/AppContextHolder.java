/*
 * A singleton slot for the application context that DeviceInfo reads. It is null until setContext
 * runs, and each call replaces the previous value.
 */
package com.garlevel.crypto;

import android.content.Context;

/**
 * Holds the application context the SDK reads its settings and device fields from.
 */
public class AppContextHolder {
    private static final AppContextHolder INSTANCE = new AppContextHolder();

    private Context context;

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
