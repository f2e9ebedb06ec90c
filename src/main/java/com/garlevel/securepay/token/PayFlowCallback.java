/*
 * Forwards each pay result to the caller's callback, then clears TokenLauncher.payInProgress so
 * another pay can be started.
 */
package com.garlevel.securepay.token;

import com.garlevel.core.PayCallback;

import org.json.JSONObject;

final class PayFlowCallback implements PayCallback {

    final PayCallback listener;

    PayFlowCallback(PayCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(JSONObject result) {
        listener.onResult(result);
        TokenLauncher.payInProgress = false;
    }
}
