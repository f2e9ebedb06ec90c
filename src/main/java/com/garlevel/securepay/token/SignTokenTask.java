/*
 * Task that posts the token query for the sign flow. After the base success handling, it hands the
 * result to SignTokenFlow.dispatchSignMode, which opens a signing screen.
 */
package com.garlevel.securepay.token;

import android.content.Context;

import com.garlevel.crypto.PayResultSender;
import com.garlevel.securepay.token.task.BaseSignTask;

import org.json.JSONObject;

class SignTokenTask extends BaseSignTask {

    final SignTokenFlow owner;

    final Context context;

    SignTokenTask(SignTokenFlow owner, Context baseContext, String url, Context context) {
        super(baseContext, url);
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onSuccess(JSONObject result) {
        super.onSuccess(result);
        owner.dispatchSignMode(context, result);
    }

    @Override
    public void onFailure(JSONObject error) {
        // Failures bypass the flow and are reported unchanged.
        PayResultSender.sendResult(error);
    }
}
