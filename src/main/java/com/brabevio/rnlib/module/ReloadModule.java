package com.brabevio.rnlib.module;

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



    @ReactMethod
    public void reload() {

    }
}
