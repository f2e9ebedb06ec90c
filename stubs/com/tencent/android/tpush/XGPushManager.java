// Stand-in for the XG push SDK's XGPushManager (see XGPushConfig). registerPush keeps the app
// registered, by package; nothing is delivered, there being no push server.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class XGPushManager {
    static final Set<String> registered = new CopyOnWriteArraySet<>();

    public static void registerPush(Context context) {
        registered.add(context.getPackageName());
    }
}
