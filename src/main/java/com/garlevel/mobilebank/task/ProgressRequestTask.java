/*
 * Builds requests the same way as the init task but sends them to the gateway API. Its success
 * handler is empty, so a gateway reply is never stored in PaySession.
 */
package com.garlevel.mobilebank.task;

import android.content.Context;

import com.garlevel.core.BaseTask;

import org.json.JSONObject;

/**
 * The gateway request for the order kept in PaySession, shown with a progress message.
 */
public class ProgressRequestTask extends BaseTask {
    public static final String API_GATEWAY = "bankpaygateway.htm";

    public ProgressRequestTask(Context context, int messageId) {
        super(context, messageId);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] is the request JSON; it is filled with the basic settings in place before it
        // is sent.
        JSONObject json = (JSONObject) params[0];
        fillBasicSettings(json);
        return request(json, API_GATEWAY);
    }

    @Override
    public void onSuccess(JSONObject result) {
    }

    /** A failed reply takes the shared routing: notify the caller or show its message. */
    public void showFailure(JSONObject result) {
        // Runs the base failure handling directly, because this class does not override onFailure.
        super.onFailure(result);
    }
}
