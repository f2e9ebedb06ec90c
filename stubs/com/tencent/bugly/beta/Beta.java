// Stand-in for Bugly's upgrade API (see com.tencent.bugly.Bugly): the upgrade strategy comes from
// Bugly's server, which can't be had, so there is none and no download to cancel.
package com.tencent.bugly.beta;

public class Beta {
    /** The strategy the server sent: none. */
    public static UpgradeInfo getUpgradeInfo() {
        return null;
    }

    public static void cancelDownload() {
    }
}
