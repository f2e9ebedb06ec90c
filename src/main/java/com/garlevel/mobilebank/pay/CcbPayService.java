/*
 * Runs payment for one bank code through either the bank's app, using the bundled library classes,
 * or an embedded WebView. The constructor installs a hidden full-screen layout as the activity's
 * content view. onPayResponse chooses a path from payType. For "3", an installed app gets
 * CcbPayRunnable on a new thread, and otherwise the page loads with GET parameters. For "0", the
 * fields are POSTed. The class is also the library's c_2 callback, and getResult maps
 * PayReturnActivity.resultData to an LE code.
 */
package com.garlevel.mobilebank.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ccb.ccbnetpay.b.c_2;
import com.garlevel.crypto.PayResultSender;
import com.garlevel.mobilebank.R;
import com.garlevel.mobilebank.activity.PayReturnActivity;
import com.garlevel.mobilebank.util.ParamUtils;
import com.garlevel.mobilebank.view.TitleBarView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CcbPayService extends BaseWebPayView implements c_2
{
	LinearLayout layout;

	public CcbPayService(Context ctx,String bankcode)
	{
		super(ctx, bankcode);
		buildLayout();
	}

	private void loadCcbPage(String url, JSONObject jsonParam)
	{
		String pageUrl = ParamUtils.buildUrl(url, jsonParam, null);
		webView.loadUrl(pageUrl);
	}

	private void launchCcbApp(String url)
	{
		PackageManager manager = context.getPackageManager();
		// Two package names are checked, and a launch intent for either one counts as installed,
		// which is the same test isNativePayAvailable uses.
		Intent checkIntent = manager.getLaunchIntentForPackage("com.chinamworld.main");
		Intent checkIntent2 = manager.getLaunchIntentForPackage("com.chinaworld.main");

		if ((checkIntent != null) || (checkIntent2 != null))
		{
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			context.startActivity(intent);
			// If neither package is present, nothing is opened and paymentStarted is left
			// unchanged.
			paymentStarted = true;
		}
	}

	/**
	 * A title bar sits above the inherited webView, and the layout stays GONE until a payType path
	 * makes it visible.
	 */
	private void buildLayout()
	{
		layout = new LinearLayout(context);

		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(ll);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(context.getResources().getColor(R.color.mb_bg_activity));
		TitleBarView tbv = new TitleBarView(context, "中国建设银行");
		layout.addView(tbv);

		webView.setLayoutParams(ll);
		layout.addView(webView);
		((Activity)context).setContentView(layout);
		layout.setVisibility(View.GONE);
	}

	/**
	 * Reads PayReturnActivity's CCBINFO meta-data, and unlike
	 * the other services no "://" is appended.
	 */
	@Override
	public String getAppInformation()
	{
		String schemeName = null;
		try
		{
			PackageManager pm = context.getPackageManager();
			String activityName = "com.yintong.secure.activity.PayReturnActivity";
			String packageName = context.getPackageName();
			ComponentName cn = new ComponentName(packageName, activityName);
			ActivityInfo info = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			schemeName = bundle.getString("CCBINFO");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// If the activity is not declared, the result stays null.
			e.printStackTrace();
		}
		return schemeName;
	}

	/**
	 * Library callback: whatever the code and message, it reports LE1001, and if the literal
	 * cannot be parsed, null is sent instead.
	 */
	@Override
	public void a(int i, String s)
	{
		try
		{
			PayResultSender.sendResult(new JSONObject("{'ret_code':'LE1001','ret_msg':'支付处理失败!'}"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			PayResultSender.sendResult(null);
		}
	}

	@Override
	public void onPayResponse(JSONObject jsonParam, String url, JSONObject res, String payType)
	{
		super.onPayResponse(jsonParam, url, res, payType);
		if (("3".equals(payType)) || ((payType == null) || (TextUtils.isEmpty(payType))))
		{
			if ("3".equals(payType))
			{
				if (!isNativePayAvailable())
				{
					layout.setVisibility(LinearLayout.VISIBLE);
					// Parameters from res are appended to url by ParamUtils.buildUrl with a null
					// charset, and the page is loaded by GET.
					loadCcbPage(url, res);
				}
				else
				{
					// The request is built with an empty base URL and UTF-8, then handed to the
					// runnable.
					String postData = ParamUtils.buildUrl("", res, "UTF-8");
					// Runs on a separate thread, and CcbPayRunnable sets paymentStarted afterwards
					// when the app is installed.
					new Thread(new CcbPayRunnable(this, postData)).start();
				}
			}
			else if ((payType == null) || (TextUtils.isEmpty(payType)))
			{
				try
				{
					PayResultSender.sendResult(new JSONObject("{'ret_code':'LE9999','ret_msg':'系统繁忙，请稍候重试'}"));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		else if ((payType != null) && (payType.equals("0")))
		{
			// For payType "0", the fields are sent as a POST body into the now visible layout.
			layout.setVisibility(LinearLayout.VISIBLE);
			String postData = buildQueryString(res);
			try
			{
				webView.postUrl(url, postData.getBytes("UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

		}
		else if ((payType != null) && (payType.equals("1")))
		{
			try
			{
				PayResultSender.sendResult(new JSONObject("{'ret_code':'LE1022','ret_msg':'该银行渠道暂不支持！'}"));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected boolean loadPaymentUrl(@NonNull String url)
	{
		boolean consumed = false;

		// Links with the mbspay: scheme are consumed here and launched in the bank app; all other
		// links go to the base class.
		if (url.startsWith("mbspay:"))
		{
			consumed = true;
			launchCcbApp(url);
		}
		else
		{
			consumed = super.loadPaymentUrl(url);
		}

		return consumed;
	}

	@Override
	public boolean isNativePayAvailable()
	{
		PackageManager manager = context.getPackageManager();
		Intent checkIntent = manager.getLaunchIntentForPackage("com.chinamworld.main");
		Intent checkIntent2 = manager.getLaunchIntentForPackage("com.chinaworld.main");
		return (checkIntent != null) || (checkIntent2 != null);
	}

	@Override
	public JSONObject getResult()
	{
		JSONObject resultObj = null;
		if (paymentStarted)
		{
			String result = PayReturnActivity.resultData;
			try
			{
				// Null or empty return data counts as user cancellation LE1006.
				if (!TextUtils.isEmpty(result))
				{
					JSONObject jsonResult = ParamUtils.parseParams(result);
					// SUCCESS defaults to "N", so a missing field means failure LE1001; only "Y"
					// returns LE0000 early.
					String success = jsonResult.optString("SUCCESS", "N");
					if (success.equals("Y"))
					{
						resultObj = new JSONObject("{'ret_code':'LE0000','ret_msg':'用户操作完成，请通过轮询查询方式获取订单支付结果'}");
						return resultObj;
					}
					resultObj = new JSONObject("{'ret_code':'LE1001','ret_msg':'支付处理失败!'}");
				}
				else {
					resultObj = new JSONObject("{'ret_code':'LE1006','ret_msg':'用户中途取消支付操作'}");
				}

			}
			catch (JSONException e)
			{
				// A JSONException here leaves the result null.
				e.printStackTrace();
			}
		}
		return resultObj;
	}
}
