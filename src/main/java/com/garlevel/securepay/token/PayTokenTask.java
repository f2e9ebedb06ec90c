/*
 * Task that posts the token query for the pay flow. After the base success handling, it hands the
 * response to PayTokenFlow.dispatchPayProduct, which picks the next screen or step.
 */
package com.garlevel.securepay.token;

import android.content.Context;

import com.garlevel.crypto.PayResultSender;
import com.garlevel.securepay.token.task.BaseJsonTask;

import org.json.JSONObject;

class PayTokenTask extends BaseJsonTask {

    final PayTokenFlow owner;

    final Context context;

    PayTokenTask(PayTokenFlow owner, Context baseContext, String url, Context context) {
        super(baseContext, url);
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onSuccess(JSONObject data) {
        super.onSuccess(data);
        owner.dispatchPayProduct(context, data);
    }

    @Override
    public void onFailure(JSONObject errorData) {
        // Failures bypass the flow and are reported unchanged.
        PayResultSender.sendResult(errorData);
    }
}
