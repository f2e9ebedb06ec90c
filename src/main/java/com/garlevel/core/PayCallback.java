/*
 * Receives the flow's JSON result from PayResultSender.sendResult, after the tracked screens are
 * closed.
 */
package com.garlevel.core;

import org.json.JSONObject;

/**
 * Receives the final result of a pay or sign flow.
 */
public interface PayCallback {
    void onResult(JSONObject result);
}
