package com.brabevio.newretailapp.wxapi;

import com.brabevio.pay.WxPayEntryActivity;

/**
 * Payment callback handling is inherited from WxPayEntryActivity; only appId is declared here.
 */
public class WXPayEntryActivity extends WxPayEntryActivity {

    protected String appId = "YOUR_WECHAT_APP_ID";
}
