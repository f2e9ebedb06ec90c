/*
 * Lets JS open a native screen from a "brabevio" URL and get that screen's result back through a
 * promise. linkTo turns the URL's host, path and query into a route call, posted to the main
 * thread with a fixed request code. It then registers the module as an activity event listener and
 * stacks the promise. onActivityResult pops the newest promise and resolves it with the result
 * code and the returned extras converted to a JS map. The module also exposes a preload-finished
 * event and a move-task-to-back call.
 */
package com.brabevio.rnlib.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.brabevio.abc.core.event.Event;
import com.brabevio.abc.core.event.EventBus;
import com.brabevio.abc.router.RouteRequest;
import com.brabevio.abc.log.Logger;
import com.brabevio.demo.base.utils.Router;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;

/**
 * The annotation name and getName must stay the same string for JS to find the module.
 */
@ReactModule(name = "LinkModule")
public class LinkModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    /** The promises of links still open, the latest first: each screen returns before the one below it. */
    private final Deque<Promise> promises = new ArrayDeque<>();

    public LinkModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LinkModule";
    }

    /**
     * The same code is passed when routing and checked in onActivityResult, so results carrying
     * any other request code are ignored.
     */
    private final int REQUESTCODE_LINK = 0x111;

    /**
     * Only "brabevio" scheme URLs are routed. For other schemes nothing is opened and the promise is
     * rejected.
     */
    @ReactMethod
    public void linkTo(String url, Promise promise) {
        try {
            // A null url makes Uri.parse throw, and the catch below rejects the promise.
            Uri uri = Uri.parse(url);
            if ("brabevio".equals(uri.getScheme())) {
                final String host = uri.getHost();//aaa / bbb
                final String path = uri.getPath();// "" "/" "/ccc"
                Set<String> set = uri.getQueryParameterNames();
                final Bundle params = new Bundle();
                for (String key : set) {
                    String value = uri.getQueryParameter(key);
                    params.putString(key, value);
                }
                // A module with no route handler is rejected by the catch below rather than crashing
                // the main thread when routing.
                if (host == null || Router.getHandler(host) == null) throw new IllegalArgumentException("no route for " + host);
                // Only the first leading slash is dropped: "/ccc" becomes "ccc" and "/" becomes
                // "". An empty or null path is kept as it is.
                final String checkedPath = !TextUtils.isEmpty(path) && path.startsWith("/") ? path.replaceFirst("/", "") : path;
                // The handler is looked up again on the main thread. getCurrentActivity is read
                // when the route runs, not when linkTo was called.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Router.getHandler(host).route(host, checkedPath, new RouteRequest(getCurrentActivity()), REQUESTCODE_LINK, params);
                    }
                });
                getReactApplicationContext().addActivityEventListener(this);
                // An earlier promise still pending stays below this one until its own result.
                promises.push(promise);
            } else {
                promise.reject(new JSApplicationIllegalArgumentException("unknown link url: " + url));
            }
        } catch (Exception e) {
            // Here the message is the exception's text rather than the url.
            promise.reject(new JSApplicationIllegalArgumentException("unknown link url: " + e.getMessage()));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @ReactMethod
    public void onPreloadEnd() {
        // Posts an event with id 8196 and no payload on the EventBus.
        EventBus.getInstance().onEvent(new Event() {
            @Override
            public int getEventId() {
                return 8196;
            }
        });
    }

    @ReactMethod
    public void moveToBack() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // Sends the whole task to the back. It does nothing when no activity is current.
            activity.moveTaskToBack(true);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Once registered by linkTo, this listener receives every activity result.
        if (requestCode == REQUESTCODE_LINK) {
            WritableMap params = new WritableNativeMap();
            // RESULT_OK gives "ok" plus the extras, and RESULT_CANCELED gives "canceled" with no
            // extras. Any other result code resolves with an empty map.
            if (resultCode == Activity.RESULT_OK) {
                params.putString("result", "ok");
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        // Integer, Double, String and Boolean keep their types. A Long or Float,
                        // for instance, falls through to the toString branch.
                        if (value instanceof Integer) {
                            params.putInt(key, (Integer) value);
                        } else if (value instanceof Double) {
                            params.putDouble(key, (Double) value);
                        } else if (value instanceof String) {
                            params.putString(key, (String) value);
                        } else if (value instanceof Boolean) {
                            params.putBoolean(key, (Boolean) value);
                        } else {
                            // Values with no matching typed setter here are sent to JS as their
                            // toString text, and null as null.
                            params.putString(key, value == null ? null : value.toString());
                        }
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                params.putString("result", "canceled");
            }
            // push adds at the head, so poll takes the newest promise. For example, after linkTo A
            // then B, the first result resolves B's promise. With no promise pending, the result
            // is dropped.
            Promise promise = promises.poll();
            if (promise != null) {
                // A failure in resolve is logged so it does not escape the activity result
                // callback.
                try {
                    promise.resolve(params);
                } catch (Exception e) {
                    Logger.e("LinkModule", e);
                }
            }
        }
    }
}
