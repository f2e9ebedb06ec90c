/*
 * Stores the Application in a static field during onCreate, and AppContext hands that field out.
 * Before onCreate runs, getContext returns null.
 */
package com.brabevio.demo.base.app;

import android.app.Application;
import android.content.Context;

/** The app's base Application: keeps the application context for code that has none. */
public class BaseApp extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    /** Whether this is the app's main process; subclasses that run more than one tell them apart. */
    public boolean isMainProcess() {
        return true;
    }
}
