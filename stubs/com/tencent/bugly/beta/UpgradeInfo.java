// Stand-in for Bugly's upgrade strategy (see com.tencent.bugly.Bugly): the fields the app reads.
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String versionName;
    public int versionCode;
    public String apkUrl;
    public String newFeature;
    public int upgradeType;
}
