/*
 * Gateway request task for BaseWebPayView. On success it reads gateway_url and metadata from the
 * payload object and mobileFlag from the top level, clears paymentStarted, and calls the view's
 * onPayResponse; failures go to showFailure.
 */
package com.garlevel.mobilebank.pay;

import android.content.Context;

import com.garlevel.mobilebank.task.ProgressRequestTask;

import org.json.JSONObject;

class GatewayTask extends ProgressRequestTask {
    final BaseWebPayView view;

    GatewayTask(BaseWebPayView view, Context context, int messageId) {
        super(context, messageId);

        this.view = view;
    }

    @Override
    public void onSuccess(JSONObject json) {
        super.onSuccess(json);

        JSONObject payload = json.optJSONObject("payload");
        String gatewayUrl = payload.optString("gateway_url");
        JSONObject metadata = payload.optJSONObject("metadata");

        view.paymentStarted = false;

        // optString yields "" when mobileFlag is absent, which BankWebPayView reports as LE9999.
        String mobileFlag = json.optString("mobileFlag");
        view.onPayResponse(json, gatewayUrl, metadata, mobileFlag);
    }

    @Override
    public void onFailure(JSONObject json) {
        showFailure(json);
    }
}
