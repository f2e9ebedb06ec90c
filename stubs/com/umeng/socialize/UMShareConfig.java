// Stand-in for the UMeng share SDK's settings (not served by Maven Central).
package com.umeng.socialize;

public class UMShareConfig {
    private boolean needAuthOnGetUserInfo;

    public void isNeedAuthOnGetUserInfo(boolean need) {
        // Kept but never read, unlike UMeng's SDK, where it governs re-authorization on
        // getPlatformInfo.
        needAuthOnGetUserInfo = need;
    }
}
