/*
 * Runs payment for one bank code and offers only the WebView path. The constructor builds the
 * hidden full-screen layout, then installs a CmbWebClient on the webView. onPayResponse POSTs the
 * fields for payType "0". For every other case it reports a code at once: LE1022 for "1" and "3",
 * and LE9999 for null or empty. getResult returns a fixed LE0003 once paymentStarted is set, which
 * this class never does itself.
 */
package com.garlevel.mobilebank.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.garlevel.crypto.PayResultSender;
import com.garlevel.mobilebank.R;
import com.garlevel.mobilebank.view.TitleBarView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CmbPayService extends BaseWebPayView {
	static String TAG = "MobileCMBPayService";
	LinearLayout layout;

	public CmbPayService(Context ctx, String bankcode) {
		super(ctx, bankcode);
		buildLayout();
		// The CmbWebClient, given this service, is set only after buildLayout has added the
		// webView to the layout.
		webView.setWebViewClient(new CmbWebClient(this));
	}


	/**
	 * The activity's content view is replaced by a title bar above the inherited webView, and the
	 * layout stays GONE until payType "0" shows it.
	 */
	private void buildLayout() {
		layout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(context.getResources().getColor(
				R.color.mb_bg_activity));

		TitleBarView titleBar = new TitleBarView(context, "招商银行");
		layout.addView(titleBar);

		webView.setLayoutParams(layoutParams);
		layout.addView(webView);
		((Activity) this.context).setContentView(layout);
		layout.setVisibility(View.GONE);
	}

	/**
	 * Returns the scheme from PayReturnCMBActivity's CMBINFO meta-data, adding "://" when missing.
	 * Returns null if the activity is not declared or has no CMBINFO meta-data.
	 */
	@Override
	public String getAppInformation() {

		String schemeName = null;
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			ComponentName componentName = new ComponentName(packageName, "com.yintong.secure.activity.PayReturnCMBActivity");

			ActivityInfo activityInfo = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
			Bundle bundle = activityInfo.metaData;
			schemeName = bundle == null ? null : bundle.getString("CMBINFO");
			if (schemeName != null && !schemeName.contains("://")) {
				schemeName += "://";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return schemeName;
	}

	@Override
	public void onPayResponse(JSONObject jsonParam, String url, JSONObject res, String payType) {

		super.onPayResponse(jsonParam, url, res, payType);

		// Any payType other than "0", "1", "3", null or empty falls through, and nothing is
		// reported.
		if ("3".equals(payType) || (payType == null || TextUtils.isEmpty(payType))) { // 3:招行app支付
			if ("3".equals(payType)) {
				try {
					// payType "3" is reported as unsupported here instead of opening the app.
					PayResultSender.sendResult(new JSONObject("{'ret_code':'LE1022','ret_msg':'该银行渠道暂不支持！'}"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ((payType == null) || (TextUtils.isEmpty(payType))) {// 无法获取信息
				try {
					PayResultSender.sendResult(new JSONObject("{'ret_code':'LE9999','ret_msg':'系统繁忙，请稍候重试'}"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if ((payType != null) && (payType.equals("0"))) {
			// payType "0" is the only path that loads a page; the UTF-8 catch below only prints.
			layout.setVisibility(View.VISIBLE);
			String postData = buildQueryString(res);
			try {
				webView.postUrl(url, postData.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else if ((payType != null) && (payType.equals("1"))) {
			// Both branches send the same LE1022, so having the app installed changes nothing for
			// payType "1".
			if (isNativePayAvailable()) {
				try {
					PayResultSender.sendResult(new JSONObject("{'ret_code':'LE1022','ret_msg':'该银行渠道暂不支持！'}"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					PayResultSender.sendResult(new JSONObject("{'ret_code':'LE1022','ret_msg':'该银行渠道暂不支持！'}"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean isNativePayAvailable() {
		PackageInfo info = null;
		try {
			// A missing package throws NameNotFoundException, which leaves info null and the
			// result false.
			info = context.getPackageManager().getPackageInfo("cmb.pb", 0);  //cmb.pb 招商银行APP的packageName
		} catch (PackageManager.NameNotFoundException e) {

		}
		if (info != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public JSONObject getResult() {
		JSONObject resultObj = null;
		// The result ignores the real outcome: LE0003 when paymentStarted is true, and null
		// otherwise.
		if (paymentStarted) {
			try {
				resultObj = new JSONObject("{'ret_code':'LE0003','ret_msg':'交易在APP中处理完成'}");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultObj;
	}
}
