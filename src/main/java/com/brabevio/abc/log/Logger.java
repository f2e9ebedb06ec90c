/*
 * Static d and e log through the shared instance. d is dropped unless setDebug(true) was called; e
 * always logs, with the throwable's text as the message.
 */
package com.brabevio.abc.log;

import android.content.Context;
import android.util.Log;

/** The app's logger, over android.util.Log; debug lines only while debug is on. */
public class Logger {
    private static final Logger INSTANCE = new Logger();
    private volatile boolean debug;

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context) {
    }

    public static void d(String tag, String message) {
        if (INSTANCE.debug) {
            Log.d(tag, message);
        }
    }

    /**
     * A null throwable is logged with the message "null".
     */
    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
