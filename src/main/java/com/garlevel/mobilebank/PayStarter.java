package com.garlevel.mobilebank;

import android.content.Context;

import com.garlevel.core.PayCallback;

/**
 * 支付入口类。
 */
public class PayStarter {
    /**
     * @param activity  调用者的Context。
     * @param url       支付链接。
     * @param scene     支付场景。
     * @param callback 回调。为null时不做任何处理。
     */
    public static void start(Context activity, String url, int scene, PayCallback callback) {
        // A new processor is created on every call; pay() resets the shared DeviceEnv and
        // PaySession state.
        PayProcessor processor = new PayProcessor();
        processor.pay(activity, url, scene, callback);
    }
}
