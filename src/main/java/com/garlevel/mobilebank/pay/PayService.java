/*
 * Contract shared by the bank pay views: start begins the payment, and getResult is asked
 * afterwards.
 */
package com.garlevel.mobilebank.pay;

import org.json.JSONObject;

/**
 * A bank's pay view: starts the gateway request and, after a bank app returns, gives the result.
 */
public interface PayService {
    void start();

    /** The mapped result once a bank app was started, else null. */
    JSONObject getResult();
}
