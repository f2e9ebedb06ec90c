// Stand-in for the UMeng common SDK's set-up call. The served com.umeng.umsdk:common 9.8.9 cannot
// be used: its Java 7 class files carry no stack map frames, so the JVM refuses to load them
// (VerifyError) under Robolectric. Keeps the app key and channel it is set up with.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static String appKey;
    private static String channel;
    private static boolean logEnabled;

    public static void init(Context context, String key, String channelName, int type, String pushSecret) {
        appKey = key;
        channel = channelName;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
