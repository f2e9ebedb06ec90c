/*
 * Gives the React Native host three native modules, LinkModule, ReloadModule and SnakeBarModule,
 * all built on the same React context, and no view managers.
 */
package com.brabevio.rnlib.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rnlib modules: links, reload and the toast / progress bar. */
public class NativeModulesPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove modules. A new
        // set of modules is made for each call.
        return Arrays.<NativeModule>asList(new LinkModule(reactContext), new ReloadModule(reactContext),
                new SnakeBarModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
