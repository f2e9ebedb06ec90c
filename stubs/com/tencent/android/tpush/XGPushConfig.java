// Stand-in for the XG push SDK's XGPushConfig (not served; a push service that needs its
// server). Keeps the debug switch the app sets.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static volatile boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }
}
