/*
 * Exposes one JS method that restarts the React Native context. It posts to the main thread a call
 * that asks the application's instance manager to recreate the context in the background. The
 * application context must be a ReactApplication, or the cast throws inside the posted task.
 */
package com.brabevio.rnlib.module;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = "ReloadModule")
public class ReloadModule extends ReactContextBaseJavaModule {

    public ReloadModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReloadModule";
    }



    /**
     * Returns to JS at once, and the reload happens later on the main thread.
     */
    @ReactMethod
    public void reload() {
        // The host recreates its React context, on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((ReactApplication) getReactApplicationContext().getApplicationContext())
                        .getReactNativeHost().getReactInstanceManager().recreateReactContextInBackground();
            }
        });
    }
}
