/*
 * Drives the token pay flow. startPayFlow resets global state, checks its inputs and the
 * phone-state permission, and handleTokenUrl pulls the token from the URL and runs a PayTokenTask.
 * The task's success response comes back to dispatchPayProduct and then dispatchJoinMode, which
 * opens the card list or sign screen, or submits the order through PayProcessTask. State lives in
 * the static PayStateStore and DeviceEnv, and errors are reported through PayResultSender instead
 * of being returned.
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
import com.garlevel.securepay.token.activity.PayBankListActivity;
import com.garlevel.securepay.token.activity.PaySignActivity;
import com.garlevel.securepay.token.model.ApiEndpoints;
import com.garlevel.securepay.token.model.BankCard;
import com.garlevel.securepay.token.model.PayStateStore;
import com.garlevel.securepay.token.model.TokenInfo;
import com.garlevel.securepay.token.util.ParamValidator;
import com.garlevel.securepay.token.util.TokenUrlValidator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTokenFlow {

    // every supported pay product continues with the join-mode dispatch
    void dispatchPayProduct(Context context, JSONObject jsonData) {
        // optString yields an empty string when the key is absent, so a missing or unlisted
        // product matches no branch and nothing is sent back.
        String product = jsonData.optString("flag_pay_product");
        if ("0".equals(product)) {
            dispatchJoinMode(context, jsonData);
        } else if ("1".equals(product)) {
            dispatchJoinMode(context, jsonData);
        } else if ("8".equals(product)) {
            dispatchJoinMode(context, jsonData);
        } else if ("5".equals(product)) {
            dispatchJoinMode(context, jsonData);
        }
    }

    private void handleTokenUrl(String url, Context context, boolean shouldGoBack) {
        boolean isValid = TokenUrlValidator.isValid(url);
        if (!isValid) {
            String errorMsg = ApiConfig.CODE1004.retMsg;
            sendErrorResult(ApiConfig.CODE1004.retCode, errorMsg);
        } else {
            RequestMode.initFromUrl(url);
            PayStateStore.setTokenUrl(url);
            // The token is everything after the first "?token=": for "a?token=abc" the index is 1
            // and the substring starts at 8, giving "abc"; any later query parameters stay
            // attached.
            int index = url.indexOf("?token=");
            String token = url.substring(index + "?token=".length());
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String apiUrl = ApiEndpoints.PAY_TOKEN_QUERY;
            new PayTokenTask(this, context, apiUrl, context).execute(jsonParams);
        }
    }

    /**
     * If building the JSON fails, the method returns without sending, so the caller gets no
     * result.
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
     * When the permission is missing, the CODE2102 error with "(READ_PHONE_STATE)" appended has
     * already been sent, so callers only need to stop on false.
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

    private void openBankList(Context context) {
        List<BankCard> bankCards = PayStateStore.getBankCards();
        // A null list is treated like an empty one: with no stored cards the user goes to signing
        // instead of the card list.
        boolean isEmpty = bankCards == null || bankCards.size() == 0;

        if (isEmpty) {
            Intent signIntent = new Intent(context, PaySignActivity.class);
            context.startActivity(signIntent);
        } else {
            Intent bankListIntent = new Intent(context, PayBankListActivity.class);
            context.startActivity(bankListIntent);
        }
    }

    private void dispatchJoinMode(Context context, JSONObject jsonData) {
        // Routing by join_mode: "0" goes to the card list or signing, "1" and "4" try direct
        // submission, "2" and "3" open signing, and any other value, including a missing key,
        // reports CODE9999.
        String joinMode = jsonData.optString("join_mode");

        if ("0".equals(joinMode)) {
            openBankList(context);
        } else if ("1".equals(joinMode) || "4".equals(joinMode)) {
            checkAndSubmitPay(context);
        } else if ("2".equals(joinMode) || "3".equals(joinMode)) {
            Intent signIntent = new Intent(context, PaySignActivity.class);
            context.startActivity(signIntent);
        } else {
            JSONObject errorResult = new JSONObject();
            try {
                errorResult.put("ret_code", ApiConfig.CODE9999.retCode);
                errorResult.put("ret_msg", ApiConfig.CODE9999.retMsg);
                PayResultSender.sendResult(errorResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkAndSubmitPay(Context context) {
        String modPassword = PayStateStore.getModPasswd();
        // Only these three mod_passwd values submit; any other value ends the flow here without
        // sending a result.
        if ("1".equals(modPassword) || "A".equals(modPassword) || "4".equals(modPassword)) {
            submitPayOrder(context);
        }
    }

    private void submitPayOrder(Context context) {
        JSONObject jsonData = new JSONObject();

        // All order fields, including join_mode below, come from PayStateStore rather than from
        // the query response object.
        TokenInfo tokenInfo = PayStateStore.getTokenInfo();

        try {
            jsonData.put("oid_partner", PayStateStore.getOidPartner());
            jsonData.put("api_version", "1.0");
            jsonData.put("user_id", PayStateStore.getUserId());
            jsonData.put("token", tokenInfo.getToken());
            jsonData.put("no_order", PayStateStore.getNoOrder());
            jsonData.put("money_order", PayStateStore.getMoneyOrder());

            // mod_passwd is sent only when it is "1"; the "A" and "4" values that also reach this
            // method leave it out.
            String modPassword = PayStateStore.getModPasswd();
            if ("1".equals(modPassword)) {
                jsonData.put("mod_passwd", PayStateStore.getModPasswd());
            }

            String joinMode = PayStateStore.getJoinMode();
            // Mode "1" adds no_agree; mode "4" adds the card number, account name, bound mobile
            // and ID fields; other modes add neither.
            if ("1".equals(joinMode)) {
                jsonData.put("no_agree", PayStateStore.getNoAgree());
            } else if ("4".equals(joinMode)) {
                jsonData.put("card_no", PayStateStore.getCardNo());
                jsonData.put("acct_name", PayStateStore.getAcctName());
                jsonData.put("bind_mob", PayStateStore.getBindMob());
                jsonData.put("id_type", PayStateStore.getIdType());
                jsonData.put("id_no", PayStateStore.getIdNo());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String title = "处理中...";
        new PayProcessTask(this, context, title, context).execute(jsonData);
    }

    public void startPayFlow(Context context, String params, int env, PayCallback callback,
            boolean shouldGoBack) {
        // A null callback ends the call at once, with no state reset and no result.
        if (callback != null) {
            DeviceEnv.reset();
            PayStateStore.reset();
            DeviceEnv.setCallback(callback);
            DeviceEnv.setEnv(env);

            String emptyField = "";
            // Context is checked before params, so when both are missing only "context" is
            // reported; the name is appended in full-width parentheses, e.g. the CODE1004 message
            // plus "（params）".
            if (context == null) {
                emptyField = "context";
            } else if (ParamValidator.isEmpty(params)) {
                emptyField = "params";
            }

            if (TextUtils.isEmpty(emptyField)) {
                AppContextHolder.getInstance().setContext(context.getApplicationContext());
                boolean hasPermission = checkPhonePermission(context);
                if (hasPermission) {
                    PayResultSender.prepare(context);
                    handleTokenUrl(params, context, shouldGoBack);
                }
            } else {
                String errorMsg = ApiConfig.CODE1004.retMsg + "（" + emptyField + "）";
                sendErrorResult(ApiConfig.CODE1004.retCode, errorMsg);
            }
        }
    }

}
