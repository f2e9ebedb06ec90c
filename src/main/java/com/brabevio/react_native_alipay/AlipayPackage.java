/*
 * Gives the React Native host one native module, an AlipayModule bound to the given context, and
 * no view managers.
 */
package com.brabevio.react_native_alipay;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/** Registers {@link AlipayModule} with the React Native host. */
public class AlipayPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is made for each call, tied to that call's React context. The singleton
        // list cannot be changed.
        return Collections.<NativeModule>singletonList(new AlipayModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
