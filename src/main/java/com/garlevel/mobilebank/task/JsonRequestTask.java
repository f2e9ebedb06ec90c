/*
 * Sends the init call from doInBackground. When the base class reports success, the whole reply's
 * order fields replace those held in PaySession.
 */
package com.garlevel.mobilebank.task;

import android.content.Context;

import com.garlevel.core.BaseTask;
import com.garlevel.mobilebank.session.PaySession;

import org.json.JSONObject;

/**
 * The init request: sends the pay URL's token with the device fields; a success reply's order
 * (token, partner, user, order number, amount, bank code) is kept in PaySession.
 */
public class JsonRequestTask extends BaseTask {
    public static final String API_INIT = "bankpayinit.htm";

    public JsonRequestTask(Context context, int messageId) {
        super(context, messageId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] must be the request JSONObject. fillBasicSettings adds its fields to that same
        // object before it is sent to API_INIT.
        JSONObject json = (JSONObject) params[0];
        fillBasicSettings(json);
        return request(json, API_INIT);
    }

    @Override
    public void onSuccess(JSONObject result) {
        PaySession.save(result);
    }
}
