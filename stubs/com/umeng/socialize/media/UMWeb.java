// Stand-in for the UMeng share SDK's web page content (not served by Maven Central).
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
