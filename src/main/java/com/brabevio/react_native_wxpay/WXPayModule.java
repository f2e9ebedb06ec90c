/*
 * Registers a WeChat app id and starts WeChat payments from JavaScript, resolving the caller's
 * promise with the result delivered on the shared event bus. callWxPay stores the promise and
 * registers for pay-result events, then hands the JSON string to the helper. onEvent unregisters,
 * resolves a {success, message, code} map and clears the promise so repeat events are ignored.
 */
package com.brabevio.react_native_wxpay;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.brabevio.abc.core.event.Event;
import com.brabevio.abc.core.event.EventBus;
import com.brabevio.abc.core.event.EventListener;
import com.brabevio.pay.PayResultEvent;
import com.brabevio.pay.WeChatPayHelper;

/**
 * 微信支付模块
 *
 */
public class WXPayModule extends ReactContextBaseJavaModule implements EventListener {

    // 用于接收返回参数
    private Promise promise;

    public WXPayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module through NativeModules under this name.
        return "WxPay";
    }

    /**
     * 注册微信参数
     *
     * @param appId 微信app id
     */
    @ReactMethod
    public void registerApp(String appId) {
        // The id goes to the helper along with the current activity, which serves as its context.
        new WeChatPayHelper().registerWxApp(getCurrentActivity(), appId);
    }

    /**
     * 调起微信支付
     *
     * @param payJsonStr    调起支付的参数
     * @param promise       用于反馈支付结果
     */
    @ReactMethod
    public void callWxPay(String payJsonStr, Promise promise) {
        // Stored before registering and starting payment, so onEvent can resolve it whenever the
        // result arrives.
        this.promise = promise;
        // 注册微信返回监听
        EventBus.getInstance().register(new PayResultEvent().getEventId(), this);
        // The payment parameters are passed on as the raw JSON string and are not parsed here.
        new WeChatPayHelper().startWxPay(getCurrentActivity(), payJsonStr);
    }

    /**
     * 收到微信返回监听
     *
     * @param event 事件
     */
    @Override
    public void onEvent(Event event) {
        // A non-matching event, or a second result after the promise was cleared, returns here.
        if (!(event instanceof PayResultEvent) || (promise == null)) {
            return;
        }

        // 释放微信接收监听
        EventBus.getInstance().unregister(new PayResultEvent().getEventId(), this);

        WritableMap result = Arguments.createMap();
        // success is true only when errCode equals PayResultEvent.CODE_SUCCESS. Any other code
        // still resolves, with success false and the raw code and message.
        result.putBoolean("success", ((PayResultEvent) event).getErrCode() == PayResultEvent.CODE_SUCCESS);
        result.putString("message", ((PayResultEvent) event).getErrStr());
        result.putInt("code", ((PayResultEvent) event).getErrCode());
        promise.resolve(result);
        // Clearing the promise after resolving it sends any further result event straight to the
        // null check.
        promise = null;
    }
}
