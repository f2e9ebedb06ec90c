/*
 * Drives the token sign flow the same way the pay flow does. startSignFlow resets global state and
 * checks its inputs and the phone-state permission. handleSignUrl then extracts the token and runs
 * a SignTokenTask against the sign query endpoint. Its success response returns to
 * dispatchSignMode, which only chooses between two card-signing screens.
 */
package com.garlevel.securepay.token;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garlevel.core.DeviceEnv;
import com.garlevel.core.PayCallback;
import com.garlevel.core.RequestMode;
import com.garlevel.core.config.ApiConfig;
import com.garlevel.crypto.AppContextHolder;
import com.garlevel.crypto.PayResultSender;
import com.garlevel.securepay.token.activity.SignCardActivity;
import com.garlevel.securepay.token.activity.SignCardFourPreActivity;
import com.garlevel.securepay.token.model.ApiEndpoints;
import com.garlevel.securepay.token.model.PayStateStore;
import com.garlevel.securepay.token.util.ParamValidator;
import com.garlevel.securepay.token.util.SignUrlValidator;

import org.json.JSONException;
import org.json.JSONObject;

public class SignTokenFlow {

    void dispatchSignMode(Context context, JSONObject jsonData) {
        // join_mode "4" opens SignCardFourPreActivity. Any other value, including a missing key
        // that optString turns into an empty string, opens SignCardActivity, so this path never
        // reports an error.
        String signMode = jsonData.optString("join_mode");

        if ("4".equals(signMode)) {
            Intent intent = new Intent(context, SignCardFourPreActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, SignCardActivity.class);
            context.startActivity(intent);
        }
    }

    private void handleSignUrl(String signUrl, Context context, boolean shouldGoBack) {
        boolean isValid = SignUrlValidator.isValid(signUrl);
        if (!isValid) {
            String errorMsg = ApiConfig.CODE1004.retMsg;
            sendErrorResult(ApiConfig.CODE1004.retCode, errorMsg);
        } else {
            RequestMode.initFromUrl(signUrl);
            PayStateStore.setTokenUrl(signUrl);
            // As in the pay flow, the token is the text after the first "?token=": "s?token=xy"
            // gives index 1 and token "xy".
            int tokenIndex = signUrl.indexOf("?token=");
            String token = signUrl.substring(tokenIndex + "?token=".length());
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String apiUrl = ApiEndpoints.SIGN_TOKEN_QUERY;
            new SignTokenTask(this, context, apiUrl, context).execute(jsonParams);
        }
    }

    /**
     * Nothing is sent if building the JSON fails.
     */
    private void sendErrorResult(String code, String msg) {
        JSONObject result = new JSONObject();
        try {
            result.put("ret_code", code);
            result.put("ret_msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        PayResultSender.sendResult(result);
    }

    /**
     * Returns false after reporting CODE2102, so the caller only has to stop.
     */
    private boolean checkPhonePermission(Context context) {
        boolean hasPermission = PayResultSender.hasPhonePermission(context);
        if (!hasPermission) {
            String errorMsg = ApiConfig.CODE2102.retMsg + "(READ_PHONE_STATE)";
            sendErrorResult(ApiConfig.CODE2102.retCode, errorMsg);
            return false;
        }
        return true;
    }

    public void startSignFlow(Context context, String params, int env, PayCallback callback,
            boolean shouldGoBack) {
        // With a null callback the method returns without resetting state or reporting anything.
        if (callback != null) {
            DeviceEnv.reset();
            PayStateStore.reset();
            DeviceEnv.setCallback(callback);
            DeviceEnv.setEnv(env);

            String emptyField = "";
            // A missing context is reported ahead of empty params, and the field name is appended
            // to the CODE1004 message in full-width parentheses.
            if (context == null) {
                emptyField = "context";
            } else if (ParamValidator.isEmpty(params)) {
                emptyField = "params";
            }

            if (TextUtils.isEmpty(emptyField)) {
                AppContextHolder.getInstance().setContext(context.getApplicationContext());
                boolean hasPermission = checkPhonePermission(context);
                // Preparation and the sign query run only when the permission is granted.
                if (hasPermission) {
                    PayResultSender.prepare(context);
                    handleSignUrl(params, context, shouldGoBack);
                }
            } else {
                String errorMsg = ApiConfig.CODE1004.retMsg + "（" + emptyField + "）";
                sendErrorResult(ApiConfig.CODE1004.retCode, errorMsg);
            }
        }
    }

}
