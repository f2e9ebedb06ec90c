/*
 * Bank-specific PayService built on BaseWebPayView. The constructor wraps a title bar and the
 * shared web view in a hidden vertical container and makes it the content view of the context,
 * which must be an Activity. After the gateway reply, onPayResponse chooses by mobileFlag between
 * posting form data, calling a.a with a token from the gateway URL, loading the gateway page, or
 * reporting an error. getResult maps PayReturnActivity.resultData to a ret_code/ret_msg JSON only
 * once paymentStarted is set.
 */
package com.garlevel.mobilebank.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.a.a.a;
import com.garlevel.crypto.PayResultSender;
import com.garlevel.mobilebank.R;
import com.garlevel.mobilebank.activity.PayReturnActivity;
import com.garlevel.mobilebank.util.ResultParser;
import com.garlevel.mobilebank.view.TitleBarView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BankWebPayView extends BaseWebPayView {
    LinearLayout container;

    public BankWebPayView(Context ctx, String bankCode) {
        super(ctx, bankCode);
        initViews();
    }

    /**
     * Returns the text after the first "=" of the last query parameter containing "TOKEN"
     * (case-sensitive, in key or value), or "" when none does. For "p?A=1&TOKEN=ab=c" the result
     * is "ab=c", because split is limited to two parts. Without "?", the whole url is treated as
     * the query.
     */
    private String extractToken(String url, JSONObject metadata) {
        String result = "";

        int begin = url.indexOf("?");
        String queryString = url.substring(begin + 1);
        String[] params = queryString.split("&");

        for (String param : params) {
            if (param.contains("TOKEN")) {
                result = param.split("=", 2)[1];
            }
        }

        return result;
    }

    private void initViews() {
        container = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(context.getResources().getColor(R.color.mb_bg_activity));

        TitleBarView titleBar = new TitleBarView(context, "中国农业银行");
        container.addView(titleBar);

        webView.setLayoutParams(params);

        container.addView(webView);

        Activity activity = (Activity) context;
        activity.setContentView(container);

        // The container stays hidden until a flag of "0" or the web fallback for "3" makes it
        // visible.
        container.setVisibility(View.GONE);
    }


    @Override
    public void onPayResponse(JSONObject json, String gateway_url, JSONObject metadata, String mobileFlag) {
        super.onPayResponse(json, gateway_url, metadata, mobileFlag);

        // Any non-empty flag other than "3" lands here, but only "0" and "1" act; other values
        // such as "2" do nothing.
        if (!"3".equals(mobileFlag) && mobileFlag != null && !TextUtils.isEmpty(mobileFlag)) {
            if (null != mobileFlag && mobileFlag.equals("0")) {
                container.setVisibility(View.VISIBLE);

                // metadata becomes the URL-encoded body of a POST to the gateway.
                String params = buildQueryString(metadata);

                try {
                    webView.postUrl(gateway_url, params.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (null != mobileFlag && mobileFlag.equals("1")) {
                try {
                    JSONObject result = new JSONObject("{'ret_code':'LE1022','ret_msg':'该银行渠道暂不支持！'}");
                    PayResultSender.sendResult(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ("3".equals(mobileFlag)) {
            String packageName = context.getPackageName();

            // When a.a(context) is true, the token goes to a.a along with PayReturnActivity's
            // name, and paymentStarted is set so getResult answers on return. Otherwise the
            // gateway page is loaded with a GET in the web view.
            if (isNativePayAvailable()) {
                String token = extractToken(gateway_url, metadata);

                a.a((Activity) context, packageName, "com.garlevel.mobilebank.activity.PayReturnActivity", "pay", token);
                this.paymentStarted = true;
            } else {
                container.setVisibility(View.VISIBLE);
                webView.loadUrl(gateway_url);
            }
        } else if (null == mobileFlag || TextUtils.isEmpty(mobileFlag)) {
            try {
                JSONObject result = new JSONObject("{'ret_code':'LE9999','ret_msg':'系统繁忙，请稍候重试'}");
                PayResultSender.sendResult(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 检查原生EBANK支付环境
     */
    @Override
    public boolean isNativePayAvailable() {
        return a.a((Activity) context);
    }

    /**
     * 检查支付环境。包括相应的JAR包是否存在。
     */
    @Override
    public boolean isEnvReady() {
        // Only checks that class com.a.a.a can be loaded; Class.forName also runs its static
        // initializer.
        try {
            // 测试包是否存在
            Class.forName("com.a.a.a");
        } catch (ClassNotFoundException e) {
            Log.d("MobileABC", "checkEnv: AbcJar Not Found");
            return false;
        }

        return true;
    }

    @Override
    public JSONObject getResult() {
        // paymentStarted is set to true only by the a.a branch above and is cleared by
        // GatewayTask.onSuccess. This method leaves it set, so repeated calls map the same data
        // again.
        if (this.paymentStarted) {
            JSONObject json = null;
            String result = PayReturnActivity.resultData;

            try {
                // A null resultData maps to LE1006. Otherwise STT decides: empty or unknown gives
                // LE1001, "0000" gives LE0000, and "9999" gives LE1006.
                if (result != null) {

                    JSONObject resultObj = ResultParser.parse(result);
                    String stt = resultObj.optString("STT", "");

                    if (TextUtils.isEmpty(stt)) {
                        json = new JSONObject("{'ret_code':'LE1001','ret_msg':'支付处理失败!'}");
                    } else if (stt.equals("0000")) {
                        // 还不能明确支付是否成功。告诉客户端应该立即调用服务端进行订单查询。
                        json = new JSONObject("{'ret_code':'LE0000','ret_msg':'用户操作完成，请通过轮询查询方式获取订单支付结果'}");
                    } else if (stt.equals("9999")) {
                        json = new JSONObject("{'ret_code':'LE1006','ret_msg':'用户中途取消支付操作'}");
                    } else {
                        // 未知错误
                        json = new JSONObject("{'ret_code':'LE1001','ret_msg':'支付处理失败!'}");
                    }
                } else {
                    json = new JSONObject("{'ret_code':'LE1006','ret_msg':'用户中途取消支付操作'}");
                }
            } catch (JSONException e) {
                // A JSONException anywhere above yields LE9999 instead.
                try {
                    return new JSONObject("{'ret_code':'LE9999','ret_msg':'系统繁忙，请稍候重试'}");
                } catch (JSONException e1) {
                }
            }

            return json;
        } else {
            return null;
        }
    }
}
