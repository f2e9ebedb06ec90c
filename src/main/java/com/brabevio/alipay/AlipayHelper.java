/*
 * Each pay call runs PayTask.payV2 on its own new thread, off the main thread. The result map
 * becomes an AlipayResultEvent, which is posted to the EventBus from the main thread.
 */
package com.brabevio.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.brabevio.abc.core.event.EventBus;

import java.util.Map;

/** Runs the Alipay SDK's pay call off the main thread and posts its answer as an {@link AlipayResultEvent}. */
public class AlipayHelper {
    /** The SDK's resultStatus for a paid order. */
    private static final String STATUS_PAID = "9000";

    public void pay(final Activity activity, final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                final AlipayResultEvent event = new AlipayResultEvent(
                        STATUS_PAID.equals(result.get("resultStatus")), result.get("memo"), orderInfo);
                // EventBus delivers on the posting thread, so posting through the main looper
                // makes listeners run on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getInstance().onEvent(event);
                    }
                });
            }
        }, "alipay-pay").start();
    }
}
