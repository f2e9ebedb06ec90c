// Stand-in for the UMeng share SDK's WeChat callback screen (not served by Maven Central): WeChat
// starts the app's wxapi.WXEntryActivity with its answer; this hands it to UMShareAPI and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        UMShareAPI.get(this).onWeChatAnswer(intent);
        finish();
    }
}
