/*
 * Starts a UnionPay payment from JavaScript and settles the caller's promise when the result comes
 * back through the shared event bus. callUnionPay stores the promise and registers this module as
 * a listener before it launches the payment, so the result event finds both in place. onEvent
 * removes the listener and resolves with the event's code and statusInfo. Only one promise field
 * exists, so a later call overwrites the stored promise.
 */
package com.brabevio.react_native_unionpay;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.brabevio.abc.core.event.Event;
import com.brabevio.abc.core.event.EventBus;
import com.brabevio.abc.core.event.EventListener;
import com.brabevio.unionpay.UnionPayEvent;
import com.brabevio.unionpay.UnionPayLauncher;

/**
 * 银联云闪付支付模块
 *
 */
public class UnionPayModule extends ReactContextBaseJavaModule implements EventListener {

    // 用于接收返回参数
    private Promise promise;

    public UnionPayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module through NativeModules under this name.
        return "UnionPay";
    }

    /**
     * 调起银联云闪付
     *
     * @param tradeNo  流水号
     * @param mode     环境
     * @param promise  用于反馈支付结果
     */
    @ReactMethod
    public void callUnionPay(String tradeNo, int mode, Promise promise) {
        // The promise is stored before the listener is registered and the launcher runs, so an
        // event that arrives right away can still resolve it.
        this.promise = promise;
        // 注册银联返回监听
        EventBus.getInstance().register(new UnionPayEvent().getEventId(), this);
        // 调起银联云闪付
        new UnionPayLauncher().launch(getCurrentActivity(), tradeNo, mode);
    }


    /**
     * 收到银联支付监听
     *
     * @param event 事件
     */
    @Override
    public void onEvent(Event event) {
        // Events of other types, and events that arrive with no stored promise, return here and
        // leave the listener registered.
        if (promise == null || !(event instanceof UnionPayEvent)) {
            return;
        }

        // 释放银联接收监听
        EventBus.getInstance().unregister(new UnionPayEvent().getEventId(), this);

        // Every outcome resolves rather than rejects, so JavaScript must read the code string to
        // tell success from failure.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("code", ((UnionPayEvent) event).getCode());
        writableMap.putString("statusInfo", ((UnionPayEvent) event).getStatusInfo());
        promise.resolve(writableMap);
    }
}
