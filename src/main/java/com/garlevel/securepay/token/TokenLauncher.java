/*
 * Entry points for the pay and sign flows, each guarded by a static flag so only one flow of each
 * kind runs at a time. The flag is set before the flow starts and cleared only when the wrapped
 * callback receives a result. Calls made while the flag is set do nothing.
 */
package com.garlevel.securepay.token;

import android.content.Context;

import com.garlevel.core.PayCallback;

public class TokenLauncher {

    public static boolean payInProgress = false;

    public static boolean signInProgress = false;

    public static void startPay(Context context, String params, int env, PayCallback callback,
            boolean shouldGoBack) {
        if (!payInProgress) {
            payInProgress = true;
            PayCallback wrapper = new PayFlowCallback(callback);
            new PayTokenFlow().startPayFlow(context, params, env, wrapper, shouldGoBack);
        }
    }

    public static void startSign(Context context, String params, int env, PayCallback callback,
            boolean shouldGoBack) {
        if (!signInProgress) {
            signInProgress = true;
            PayCallback wrapper = new SignFlowCallback(callback);
            new SignTokenFlow().startSignFlow(context, params, env, wrapper, shouldGoBack);
        }
    }
}
