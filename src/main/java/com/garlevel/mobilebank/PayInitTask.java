package com.garlevel.mobilebank;

import android.content.Context;
import android.content.Intent;

import com.garlevel.crypto.PayResultSender;
import com.garlevel.mobilebank.activity.MobileBankActivity;
import com.garlevel.mobilebank.task.JsonRequestTask;

import org.json.JSONObject;

class PayInitTask extends JsonRequestTask {
    final PayProcessor processor;
    final Context context;

    /**
     * context is passed to the base request task, and activityContext is kept to open the pay
     * screen. PayProcessor passes the same Context for both.
     */
    PayInitTask(PayProcessor processor, Context context, int prompt, Context activityContext) {
        super(context, prompt);

        this.processor = processor;
        this.context = activityContext;
    }

    /**
     * The base handling runs first, then the pay screen is opened from the stored Context.
     */
    @Override
    public void onSuccess(JSONObject json) {
        super.onSuccess(json);

        Intent intent = new Intent(context, MobileBankActivity.class);
        context.startActivity(intent);
    }

    /**
     * The failure JSON is forwarded unchanged as the payment result, and no screen is opened.
     */
    @Override
    public void onFailure(JSONObject json) {
        PayResultSender.sendResult(json);
    }

}
