package com.brabevio.rnlib.module;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.brabevio.demo.base.utils.Toaster;
import com.brabevio.rnlib.feature.RNActivity;

/**
 * The JS-visible name comes from getName and must match this annotation.
 */
@ReactModule(name = "SnakeBarModule")
public class SnakeBarModule extends ReactContextBaseJavaModule {

    public SnakeBarModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SnakeBarModule";
    }

    @ReactMethod
    public void toast(String msg) {
        Toaster.show(msg);
    }

    @ReactMethod
    public void showProgress() {
        // Only RNActivity hosts the loading dialog, so calls from other activities are ignored.
        // The dialog call is posted to the main looper because UI must be touched there, and goes
        // to the activity checked here even if another one is current by then.
        final Activity activity = getCurrentActivity();
        if (activity instanceof RNActivity) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((RNActivity) activity).showLoadingDialog();
                }
            });
        }
    }

    @ReactMethod
    public void dismissProgress() {
        // Same rule as showProgress: this only acts when the current activity is an RNActivity,
        // and runs on the main looper.
        final Activity activity = getCurrentActivity();
        if (activity instanceof RNActivity) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((RNActivity) activity).dismissLoadingDialog();
                }
            });
        }
    }
}
