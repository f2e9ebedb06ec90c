/*
 * Lets JavaScript start an Alipay payment and await its outcome as a promise. callAlipay keeps the
 * promise, subscribes to the result event on the shared EventBus and starts the payment. onEvent
 * later resolves the promise with success, message and orderInfo, then unsubscribes. Only one
 * payment can be awaited at a time, because a second call overwrites the stored promise.
 */
package com.brabevio.react_native_alipay;

import com.alipay.sdk.app.EnvUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.brabevio.abc.core.event.Event;
import com.brabevio.abc.core.event.EventBus;
import com.brabevio.abc.core.event.EventListener;
import com.brabevio.alipay.AlipayHelper;
import com.brabevio.alipay.AlipayResultEvent;

public class AlipayModule extends ReactContextBaseJavaModule implements EventListener {
    private Promise promise;

    public AlipayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Alipay";
    }

    @ReactMethod
    public void setSandBox(boolean isSandBox) {
        // Chooses sandbox or live servers for later payments made through the Alipay SDK.
        EnvUtils.setEnv(isSandBox ? EnvUtils.EnvEnum.SANDBOX : EnvUtils.EnvEnum.ONLINE);
    }

    @ReactMethod
    public void callAlipay(String orderInfo, Promise promise) {
        this.promise = promise;
        // Subscribing before pay starts means the listener is already in place whenever the result
        // event is posted.
        EventBus.getInstance().register(new AlipayResultEvent().getEventId(), this);
        new AlipayHelper().pay(getCurrentActivity(), orderInfo);
    }

    @Override
    public void onEvent(Event event) {
        if (event instanceof AlipayResultEvent && promise != null) {
            EventBus.getInstance().unregister(new AlipayResultEvent().getEventId(), this);
            WritableMap map  = Arguments.createMap();
            map.putBoolean("success", ((AlipayResultEvent) event).isSuccess());
            map.putString("message", ((AlipayResultEvent) event).getMessage());
            map.putString("orderInfo", ((AlipayResultEvent) event).getOrderInfo());
            promise.resolve(map);
            // Clearing the promise makes any further result events do nothing.
            promise = null;
        }
    }
}
