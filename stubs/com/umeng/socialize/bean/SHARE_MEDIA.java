// Stand-in for the UMeng share SDK's platform list (not served by Maven Central; a share and
// sign-in service). Each platform knows the package of the app that carries it out.
package com.umeng.socialize.bean;

/**
 * Only four platforms are listed, while UMeng's enum has many more.
 */
public enum SHARE_MEDIA {
    QQ("com.tencent.mobileqq"),
    SINA("com.sina.weibo"),
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm");

    private final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppPackage() {
        return appPackage;
    }
}
