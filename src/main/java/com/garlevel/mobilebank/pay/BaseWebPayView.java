/*
 * Shared base for web-based PayService views. The constructor creates a PayWebView wired to
 * PayWebViewClient, and start() builds the payment request from PaySession and runs GatewayTask.
 * On success, GatewayTask calls the onPayResponse hook that subclasses override. paymentStarted is
 * state shared with subclasses and reset by GatewayTask. loadPaymentUrl reports completion instead
 * of loading when a URL starts with returnUrlPrefix.
 */
package com.garlevel.mobilebank.pay;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garlevel.crypto.PayResultSender;
import com.garlevel.mobilebank.R;
import com.garlevel.mobilebank.session.PaySession;
import com.garlevel.mobilebank.session.PayToken;
import com.garlevel.mobilebank.view.PayWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebPayView implements PayService {
    protected String bankCode;

    public String returnUrlPrefix = null;

    protected WebView webView;
    protected Context context;

    protected boolean paymentStarted = false;

    public BaseWebPayView(Context ctx, String bankCode) {
        this.context = ctx;
        this.bankCode = bankCode;

        this.webView = new PayWebView(this.context);
        this.webView.setWebViewClient(new PayWebViewClient(this));
        this.webView.setWebChromeClient(new WebChromeClient());
    }

    private void startPaymentRequest(Context activity) {
        JSONObject json = new JSONObject();
        PayToken token = PaySession.getToken();
        try {
            json.put("oid_partner", PaySession.getOidPartner());
            json.put("api_version", "1.0");
            json.put("user_id", PaySession.getUserId());
            json.put("token", token.value());
            json.put("no_order", PaySession.getNoOrder());
            json.put("money_order", PaySession.getMoneyOrder());
            // applicationType follows the subclass's native check at request time: APP when it is
            // available, WAP otherwise.
            json.put("applicationType", this.isNativePayAvailable() ? "APP" : "WAP");

            String appInformation = getAppInformation();

            // The base getAppInformation returns "", so this field is sent only when a subclass
            // overrides it.
            if (!TextUtils.isEmpty(appInformation)) {
                json.put("appInformation", appInformation);
            }
        } catch (JSONException jsonException) {
            // On a JSONException, the task still runs with whatever fields were put before it.
            jsonException.printStackTrace();
        }

        new GatewayTask(this, activity, R.string.ll_pay_processing).execute(json);
    }

    public String getAppInformation() {
        return "";
    }

    /**
     * Each key and value is URL-encoded as UTF-8 and joined with "&" in the order JSONObject.keys
     * yields. With that key order, {"a":"1 2","b":"x&y"} gives "a=1+2&b=x%26y". An exception stops
     * the loop but keeps the pairs appended so far.
     */
    public String buildQueryString(JSONObject json) {
        StringBuffer paramsBuffer = new StringBuffer();

        try {
            Iterator<String> iterator = json.keys();

            while (iterator.hasNext()) {
                String next = iterator.next();
                String key = URLEncoder.encode(next, "UTF-8");
                paramsBuffer.append(key + "=" + URLEncoder.encode(json.getString(next), "UTF-8") + "&");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 去掉最后一个分隔符&
        return paramsBuffer.toString().substring(0, paramsBuffer.length() - 1);
    }

    // 网关响应的处理由子类按mobileFlag实现
    public void onPayResponse(JSONObject json, String gateway_url, JSONObject metadata, String mobileFlag) {
        // do nothing
    }

    protected boolean loadPaymentUrl(@NonNull String url) {
        // With returnUrlPrefix null, every URL is loaded. A match sends the LE0002 result and
        // skips loading the page. Both branches return true.
        if (returnUrlPrefix != null && url.startsWith(returnUrlPrefix)) {
            try {
                JSONObject result = new JSONObject("{'ret_code':'LE0002','ret_msg':'交易在WAP中处理完成'}");
                PayResultSender.sendResult(result);
            } catch (JSONException e) {
                e.printStackTrace();
                PayResultSender.sendResult(null);
            }
        } else {
            webView.loadUrl(url);
        }

        return true;
    }


    public boolean isEnvReady() {
        // 这个要求分别由子类检查。如果未定义，则返回true
        return true;
    }

    /**
     * 检查支付原生支付环境
     */
    public abstract boolean isNativePayAvailable();

    @Override
    public void start() {
        startPaymentRequest(context);
    }
}
