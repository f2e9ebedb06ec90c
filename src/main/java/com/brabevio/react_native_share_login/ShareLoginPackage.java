/*
 * Gives the React Native host one native module, a ShareLoginModule bound to the given context,
 * and no view managers.
 */
package com.brabevio.react_native_share_login;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers ShareLoginModule ("LoginShareModule") with the React Native host.
 */
public class ShareLoginPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is made for each call, tied to that call's React context. The singleton
        // list cannot be changed.
        return Collections.<NativeModule>singletonList(new ShareLoginModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
