/*
 * Shows one bank's payment either in an embedded web page or in the bank's own app, chosen by the
 * payType that the gateway reply carries. The constructor builds a hidden vertical layout of a
 * title bar over the inherited webView and sets it as the activity's content. onPayResponse makes
 * that layout visible only on the web paths. When the app path is taken, the inherited
 * paymentStarted flag is set, and getResult then reports a fixed app result; otherwise it gives
 * null.
 */
package com.garlevel.mobilebank.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.garlevel.crypto.PayResultSender;
import com.garlevel.mobilebank.R;
import com.garlevel.mobilebank.util.ParamUtils;
import com.garlevel.mobilebank.view.TitleBarView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bank payment view: "0" posts the order to the bank page, "1" reports an unsupported channel,
 * "3" opens the bank app with the order when it is installed, else loads the bank page, and an
 * empty flag reports LE9999. After the app, the payment counts as handled there (LE0003).
 */
public class IcbcPayService extends BaseWebPayView {
	static String TAG = "MobileICBCPayService";
	LinearLayout layout;
	/**
	 * The package is used twice: to test that the bank app is installed, and to limit the view
	 * intent to that app.
	 */
	private final String appPackage;

	public IcbcPayService(Context ctx, String bankcode) {
		this(ctx, bankcode, "中国工商银行", "com.icbc");
	}

	/**
	 * Package-private so that a subclass can reuse the whole flow with its own title and app
	 * package. The context must be an Activity, because the layout becomes its content view.
	 */
	IcbcPayService(Context ctx, String bankcode, String title, String appPackage) {
		super(ctx, bankcode);
		this.appPackage = appPackage;
		layout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(context.getResources().getColor(R.color.mb_bg_activity));
		layout.addView(new TitleBarView(context, title));
		webView.setLayoutParams(layoutParams);
		layout.addView(webView);
		((Activity) context).setContentView(layout);
		// Stays hidden until a web path in onPayResponse shows it, so the page is not visible
		// while the bank app handles the payment.
		layout.setVisibility(View.GONE);
	}

	@Override
	public void onPayResponse(JSONObject jsonParam, String url, JSONObject res, String payType) {
		super.onPayResponse(jsonParam, url, res, payType);
		try {
			if ("0".equals(payType)) {
				layout.setVisibility(View.VISIBLE);
				// Posts the reply's fields as a UTF-8 body built by the inherited
				// buildQueryString, instead of loading the URL with a GET.
				webView.postUrl(url, buildQueryString(res).getBytes("UTF-8"));
			} else if ("1".equals(payType)) {
				PayResultSender.sendResult(new JSONObject("{'ret_code':'LE1022','ret_msg':'该银行渠道暂不支持！'}"));
			} else if ("3".equals(payType)) {
				if (isNativePayAvailable()) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ParamUtils.buildUrl(url, res, "UTF-8")));
					// With an explicit package, only that app can resolve the intent.
					intent.setPackage(appPackage);
					context.startActivity(intent);
					// This flag is what makes getResult return LE0003 instead of null.
					paymentStarted = true;
				} else {
					layout.setVisibility(View.VISIBLE);
					webView.loadUrl(url);
				}
			} else if (TextUtils.isEmpty(payType)) {
				PayResultSender.sendResult(new JSONObject("{'ret_code':'LE9999','ret_msg':'系统繁忙，请稍候重试'}"));
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception", e);
		}
	}

	@Override
	public boolean isNativePayAvailable() {
		try {
			// NameNotFoundException for a missing package is the only way this returns false.
			context.getPackageManager().getPackageInfo(appPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public JSONObject getResult() {
		if (!paymentStarted) {
			return null;
		}
		try {
			return new JSONObject("{'ret_code':'LE0003','ret_msg':'交易在APP中处理完成'}");
		} catch (JSONException e) {
			return null;
		}
	}
}
