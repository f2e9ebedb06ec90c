/*
 * Sends the pay request to PAY_PROCESS. Which reply counts as special is decided in BaseTask; this
 * class reacts by passing that reply to onSignSuccess, which a subclass can override.
 */
package com.garlevel.securepay.token.task;

import android.content.Context;

import com.garlevel.core.BaseTask;
import com.garlevel.crypto.PayResultSender;
import com.garlevel.securepay.token.model.ApiEndpoints;
import com.garlevel.securepay.token.model.PayStateStore;

import org.json.JSONObject;

/**
 * The pay submit, with a progress message. A "8888" reply means the card was signed: its cards
 * are saved and onSignSuccess follows.
 */
public class BaseProcessTask extends BaseTask {
    public BaseProcessTask(Context context, String message) {
        super(context, message);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        JSONObject json = (JSONObject) params[0];
        fillBasicSettings(json);
        return request(json, ApiEndpoints.PAY_PROCESS);
    }

    @Override
    public void onSuccess(JSONObject result) {
    }

    @Override
    public void onSpecialResult(JSONObject result) {
        // Routes through one overridable method, so a subclass changes the after-signing step by
        // overriding onSignSuccess alone.
        onSignSuccess(result);
    }

    public void onSignSuccess(JSONObject result) {
        // Only the cards are updated; the order and holder fields keep the last query reply. A
        // reply without cards leaves the list unchanged.
        PayStateStore.saveCards(result.optJSONArray("cards"));
    }

    /** The reply is the flow's result. */
    protected void deliverResult(JSONObject result) {
        // The reply is passed on unchanged.
        PayResultSender.sendResult(result);
    }
}
