/*
 * Gives the React Native host one map module and one map view manager, each as an unmodifiable
 * single-element list.
 */
package com.brabevio.rn_bmap;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/** The map package: the "BMap" module and the "BMapView" view manager. */
public class BMapPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The module gets the React context of this call.
        return Collections.<NativeModule>singletonList(new BMapModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Unlike the module, the view manager is built without a context.
        return Collections.<ViewManager>singletonList(new BMapViewManager());
    }
}
