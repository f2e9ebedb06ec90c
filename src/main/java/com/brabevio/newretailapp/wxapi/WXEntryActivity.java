/*
 * Handles WeChat callbacks entirely through the inherited Umeng callback activity.
 */
package com.brabevio.newretailapp.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	/**
	 * 微信登录与分享
	 */
}
