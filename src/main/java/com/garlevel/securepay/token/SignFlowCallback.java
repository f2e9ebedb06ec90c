/*
 * Forwards each sign result to the caller's callback, then clears TokenLauncher.signInProgress so
 * another sign can be started.
 */
package com.garlevel.securepay.token;

import com.garlevel.core.PayCallback;

import org.json.JSONObject;

final class SignFlowCallback implements PayCallback {

    final PayCallback forward;

    SignFlowCallback(PayCallback forward) {
        this.forward = forward;
    }

    @Override
    public void onResult(JSONObject result) {
        forward.onResult(result);
        TokenLauncher.signInProgress = false;
    }
}
