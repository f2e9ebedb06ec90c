// Stand-in for Tencent Bugly (crash reports and app upgrades), a service that must reach its own
// server: the served crashreport_upgrade AAR calls that server at start and installs a crash
// handler that ends the process, which on the JVM ends the whole test run. Without the server
// there is nothing to set up.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static void init(Context context, String appId, boolean debug) {
    }
}
