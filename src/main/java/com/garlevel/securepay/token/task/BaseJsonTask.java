/*
 * Generic query task: the caller picks the API name, and the request goes out with the basic
 * settings filled in. A successful reply replaces the flow's whole stored state, including the
 * cards when the reply carries them.
 */
package com.garlevel.securepay.token.task;

import android.content.Context;

import com.garlevel.core.BaseTask;
import com.garlevel.securepay.token.model.PayStateStore;

import org.json.JSONObject;

/**
 * A token query: sends the token with the device fields to the named API; a success reply is
 * stored in PayStateStore.
 */
public class BaseJsonTask extends BaseTask {
    private final String api;

    public BaseJsonTask(Context context, String api) {
        super(context);
        this.api = api;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] must be the request JSONObject; it is filled with the basic settings in place.
        JSONObject json = (JSONObject) params[0];
        fillBasicSettings(json);
        return request(json, api);
    }

    @Override
    public void onSuccess(JSONObject result) {
        PayStateStore.save(result);
    }
}
