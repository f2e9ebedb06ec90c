// Stand-in for React Native's ThemedReactContext: the context a view is made in (the activity's),
// sharing the host's ReactApplicationContext for modules, JS modules and the current activity.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
    private final ReactApplicationContext reactApplicationContext;

    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
        this.reactApplicationContext = reactApplicationContext;
    }

    @Override
    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        return reactApplicationContext.getJSModule(type);
    }

    @Override
    public <T> T getNativeModule(Class<T> type) {
        return reactApplicationContext.getNativeModule(type);
    }

    @Override
    public Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }
}
