/*
 * Makes the application's static readProcessName(int) return the name a test put in processName,
 * or the package name when that is null, so code that branches on its process sees the main
 * process by default.
 */
package com.brabevio.newretailapp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * The phone's part that Robolectric lacks: on a device /proc/&lt;pid&gt;/cmdline names the app's
 * process after its package. Set for every test in robolectric.properties.
 */
@Implements(className = "com.brabevio.newretail.base.app.BaseApplication", isInAndroidSdk = false)
public class ShadowProcessName extends ShadowApplication {
    /** Another process's name, for a test of the app's other processes; null: the main process. */
    public static String processName;

    @Implementation
    protected static String readProcessName(int pid) {
        // The pid is ignored, so every process id gets the same answer.
        return processName != null ? processName : RuntimeEnvironment.getApplication().getPackageName();
    }
}
