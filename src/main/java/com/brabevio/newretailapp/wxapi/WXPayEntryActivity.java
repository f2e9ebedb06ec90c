package com.brabevio.newretailapp.wxapi;

import com.brabevio.pay.WxPayEntryActivity;

/**
 * Payment callback handling is inherited from WxPayEntryActivity; only appId is set here.
 */
public class WXPayEntryActivity extends WxPayEntryActivity {

    {
        appId = "YOUR_WECHAT_APP_ID";
    }
}
