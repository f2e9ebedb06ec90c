/*
 * Task that submits the pay order built by PayTokenFlow.submitPayOrder. Success and failure
 * responses both go to the inherited deliverResult, while a sign success opens the bank card list.
 */
package com.garlevel.securepay.token;

import android.content.Context;
import android.content.Intent;

import com.garlevel.securepay.token.activity.PayBankListActivity;
import com.garlevel.securepay.token.task.BaseProcessTask;

import org.json.JSONObject;

class PayProcessTask extends BaseProcessTask {

    final PayTokenFlow owner;

    final Context context;

    PayProcessTask(PayTokenFlow owner, Context baseContext, String message, Context context) {
        super(baseContext, message);
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onSuccess(JSONObject data) {
        super.onSuccess(data);
        deliverResult(data);
    }

    @Override
    public void onSignSuccess(JSONObject data) {
        super.onSignSuccess(data);
        Intent intent = new Intent(context, PayBankListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onFailure(JSONObject error) {
        // Unlike the success callbacks, failure does not call the superclass method first.
        deliverResult(error);
    }
}
