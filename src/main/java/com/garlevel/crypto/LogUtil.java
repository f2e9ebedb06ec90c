/*
 * Writes SDK messages at info, debug or error level under the caller's tag. String.valueOf turns a
 * null message into "null", so Log never gets a null message.
 */
package com.garlevel.crypto;

import android.util.Log;

/**
 * The SDK's log lines, written through android.util.Log.
 */
public class LogUtil {
    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
