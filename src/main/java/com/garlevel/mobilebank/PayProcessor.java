/*
 * Runs the entry flow for a payment. pay resets the shared DeviceEnv and PaySession state, stores
 * the callback, scene and run mode, validates the context and url, checks the phone-state
 * permission, and only then hands the url to handleUrl. handleUrl rewrites the url by environment,
 * seeds RequestMode and PaySession from it, extracts the token and runs PayInitTask, which opens
 * MobileBankActivity on success. Every rejection is reported through sendError as a
 * ret_code/ret_msg JSON passed to PayResultSender.sendResult.
 */
package com.garlevel.mobilebank;

import android.content.Context;
import android.text.TextUtils;

import com.garlevel.core.config.ApiConfig;
import com.garlevel.core.DeviceEnv;
import com.garlevel.core.PayCallback;
import com.garlevel.core.RequestMode;
import com.garlevel.crypto.AppContextHolder;
import com.garlevel.crypto.PayResultSender;
import com.garlevel.mobilebank.session.PaySession;
import com.garlevel.mobilebank.util.ParamChecker;
import com.garlevel.mobilebank.util.UrlChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class PayProcessor {
    private void handleUrl(String url, Context activity) {
        if (!UrlChecker.isValid(url)) {
            String retMsg = ApiConfig.CODE1004.retMsg;
            sendError(ApiConfig.CODE1004.retCode, retMsg);
        } else {
            int env = DeviceEnv.getEnvironment();
            // Environment 1 picks the first replacement and any other value the second; a url
            // without the prefix is left unchanged.
            String realUrl = 1 == env ?
                    url.replace("partnerpay://pay.partner.example", "sdkpay://sdk.payserver.example/v1") :
                    url.replace("partnerpay://pay.partner.example", "sdkpay://test.payserver.example/fourelementapi/v1");

            RequestMode.initFromUrl(realUrl);
            PaySession.setPayUrl(realUrl);

            // The token is everything after "?token=", including any later parameters: for
            // "...?token=ab12&x=1" tokenStr is "ab12&x=1".
            int markerLength = "?token=".length();
            int start = realUrl.indexOf("?token=");

            String tokenStr = realUrl.substring(start + markerLength);
            JSONObject json = new JSONObject();

            try {
                json.put("token", tokenStr);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            new PayInitTask(this, activity, R.string.ll_pay_init, activity).execute(json);
        }
    }

    private void sendError(String code, String msg) {
        JSONObject json = new JSONObject();

        try {
            json.put("ret_code", code);
            json.put("ret_msg", msg);
        } catch (JSONException e1) {
            e1.printStackTrace();
            // If the JSON cannot be built, nothing is sent.
            return;
        }

        PayResultSender.sendResult(json);
    }

    private boolean checkPhonePermission(Context context) {
        if (!PayResultSender.hasPhonePermission(context)) {
            String msg = ApiConfig.CODE2102.retMsg + "(READ_PHONE_STATE)";
            sendError(ApiConfig.CODE2102.retCode, msg);

            return false;
        }

        return true;
    }

    public void pay(Context context, String url, int scene, PayCallback callback) {
        if (null == callback) {
            return;
        }

        // State is reset and stored before any check, so the errors reported below happen after
        // this call's callback and scene are in place.
        DeviceEnv.reset();

        PaySession.reset();
        DeviceEnv.setCallback(callback);
        DeviceEnv.setPayType(scene);
        DeviceEnv.setRunMode(1);

        String errorParam = "";

        if (null == context) {
            errorParam = "context";
        } else if (ParamChecker.isInvalid(url)) {
            errorParam = "params";
        }


        if (!TextUtils.isEmpty(errorParam)) {
            String msg = ApiConfig.CODE1004.retMsg + "（" + errorParam + "）";
            sendError(ApiConfig.CODE1004.retCode, msg);
        } else if (checkPhonePermission(context)) {
            AppContextHolder.getInstance().setContext(context.getApplicationContext());
            PayResultSender.prepare(context);
            handleUrl(url, context);
        }
    }

}
