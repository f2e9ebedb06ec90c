// Stand-in for the Baidu map/location/search SDK (not served by Maven Central; a renderer, a device
// and a server that cannot run on the JVM). Setting up only keeps the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
