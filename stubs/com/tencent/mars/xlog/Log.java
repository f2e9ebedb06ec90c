// Stand-in for Tencent Mars xlog's Log (not served by Maven Central; its native log writer does not
// load on the JVM). It writes through android.util.Log.
package com.tencent.mars.xlog;

/**
 * Lacks xlog's i, w and v.
 */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
