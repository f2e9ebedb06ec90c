package com.garlevel.mobilebank.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlevel.crypto.PayResultSender;
import com.garlevel.mobilebank.R;
import com.garlevel.mobilebank.activity.PayReturnBOCActivity;
import com.garlevel.mobilebank.view.TitleBarView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BocPayService extends BaseWebPayView {
	static String TAG = "MobileBOCPayService";
	LinearLayout layout;

	public BocPayService(Context ctx, String bankcode) {
		super(ctx,bankcode);
		buildLayout();
	}

	private void postPayRequest(String url, JSONObject paramRes) {
		layout.setVisibility(View.VISIBLE);
		// context must be an Activity, because the back button is looked up in the content view
		// that buildLayout installed.
		Activity activity = (Activity) context;
		ImageView back = (ImageView) activity.findViewById(R.id.mb_iv_title_back);
		// A tap on back during the web payment now reports cancellation LE1006.
		back.setOnClickListener(new BocBackListener(this));

		String postData = buildQueryString(paramRes);

		try {
			// The query string is sent as a UTF-8 POST body; Java always supports UTF-8, so the
			// catch only prints.
			webView.postUrl(url,postData.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void openUri(String uriStr) {
		try {
			Uri uri = Uri.parse(uriStr);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Any failure, such as no activity able to handle the URI, is logged under TAG and
			// swallowed, while the caller still sets paymentStarted.
			context.startActivity(intent);

		} catch (Exception e) {
			Log.d(TAG, "Exception", e);
		}
	}

	/**
	 * Called once from the constructor: a title bar sits above the inherited webView, both
	 * MATCH_PARENT, and the layout stays GONE until a web path shows it.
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

		TitleBarView titleBar = new TitleBarView(context, "中国银行");
		layout.addView(titleBar);

		webView.setLayoutParams(layoutParams);
		layout.addView(webView);
		((Activity) this.context).setContentView(layout);
		layout.setVisibility(View.GONE);
	}

	@Override
	public String getAppInformation() {

		String schemeName = null;
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			// The component is looked up in the host app's own package; if it is not declared,
			// NameNotFoundException leaves the result null.
			ComponentName componentName = new ComponentName(packageName, "com.yintong.secure.activity.PayReturnBOCActivity");
			ActivityInfo activityInfo = pm.getActivityInfo(componentName, PackageManager.GET_META_DATA);
			Bundle bundle = activityInfo.metaData;
			schemeName = bundle == null ? null : bundle.getString("BOCINFO");
			if(schemeName != null && !schemeName.contains("://")){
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

		// The outer test catches "3" and null or empty; "0" and "1" are handled below, and any
		// other payType does nothing.
		if ("3".equals(payType) || (payType == null || TextUtils.isEmpty(payType))) { // 3:中行app支付
			if ("3".equals(payType)) {
				if (isNativePayAvailable()) {
					// The whole field is URL-encoded into the param query of the app URI; a
					// missing field gives an empty string.
					String paramResMessage = res.optString("paramResMessage");
					String encodedParamResMessage = "";
					try {
						encodedParamResMessage = URLEncoder.encode(paramResMessage, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String uri = "bocpay://www.boc.cn/mobile?param="+encodedParamResMessage;
					openUri(uri);
					paymentStarted = true;
				} else {
					// If the app is not installed, the web page is used instead, with the back
					// button wired to report cancellation.
					postPayRequest(url, res);
				}
			} else if (payType == null || TextUtils.isEmpty(payType)) // 无法获取信息
			{
				try {
					PayResultSender.sendResult(new JSONObject("{'ret_code':'LE9999','ret_msg':'系统繁忙，请稍候重试'}"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (payType != null && payType.equals("0")) { // 0:中行网页支付
			// Unlike postPayRequest, this path does not install the back-button cancel listener.
			layout.setVisibility(View.VISIBLE);
			String postData = buildQueryString(res);
			try {
				webView.postUrl(url,postData.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (payType != null && payType.equals("1")) { // 1.该支付渠道暂不支持！
			try {
				PayResultSender.sendResult(new JSONObject("{'ret_code':'LE1022','ret_msg':'该银行渠道暂不支持！'}"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isNativePayAvailable() {

		PackageInfo info = null;
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which leaves
			// info null and the result false.
			info = context.getPackageManager().getPackageInfo("com.chinamworld.bocmbci", 0);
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

		// Without a started app payment, the result is null.
		if (paymentStarted) {
			String returnData = PayReturnBOCActivity.resultData;
			try {

				// Only the length of the fixed prefix is checked, not its text; shorter data
				// counts as failure LE1001.
				if (returnData.length() < "bocmcht://payresult/mobile/jsonData=".length()) {
					resultObj = new JSONObject("{'ret_code':'LE1001','ret_msg':'支付处理失败!'}");
				} else {
					// Example: prefix + "%7B%22orderStatus%22%3A%221%22%7D" decodes to
					// {"orderStatus":"1"} and gives LE0000. errorQuit "true" overrides any
					// orderStatus.
					String ret = returnData.substring("bocmcht://payresult/mobile/jsonData=".length());
					try {
						ret = URLDecoder.decode(ret, "UTF-8");
						JSONObject jsonParam = new JSONObject(ret);
						String code = jsonParam.optString("orderStatus");
						String err = jsonParam.optString("errorQuit");
						if ("true".equals(err)) {
							resultObj = new JSONObject("{'ret_code':'LE1001','ret_msg':'支付处理失败!'}");
						} else if ("1".equals(code)) {
							resultObj = new JSONObject("{'ret_code':'LE0000','ret_msg':'用户操作完成，请通过轮询查询方式获取订单支付结果'}");	// 支付完成，统一返回"0000"
						} else if ("0".equals(code)) {
							resultObj = new JSONObject("{'ret_code':'LE1006','ret_msg':'用户中途取消支付操作'}");
						} else {
							resultObj = new JSONObject("{'ret_code':'LE1001','ret_msg':'支付处理失败!'}");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						resultObj = new JSONObject("{'ret_code':'LE0003','ret_msg':'交易在APP中处理完成'}");
					}

				}
			} catch (JSONException e) {

				// Malformed JSON after decoding also ends as LE1001.
				e.printStackTrace();
				try {
					resultObj = new JSONObject("{'ret_code':'LE1001','ret_msg':'支付处理失败!'}");
				} catch (JSONException e1) {
				}
			}
		}
		return resultObj;
	}


}
