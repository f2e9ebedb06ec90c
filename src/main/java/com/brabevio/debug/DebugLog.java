/*
 * Writes debug messages to the log and checks the Debug setting on each call, so a settings update
 * can switch logging at run time.
 */
package com.brabevio.debug;

import com.brabevio.abc.log.Logger;
import com.brabevio.config.AppConfig;

/** Debug logging, on while the app's "Debug" setting is. */
public class DebugLog {
    public static boolean isEnabled() {
        return AppConfig.isDebug();
    }

    public static void log(String message) {
        if (isEnabled()) {
            Logger.d("DebugLog", message);
        }
    }
}
