/*
 * Pushes one UpdateInfo to JavaScript as an "updateInfo" device event. It finds the current React
 * context through the activity's application, which must implement ReactApplication or the cast
 * throws.
 */
package com.brabevio.update;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/** Sends what an update check found to JS, as the "updateInfo" event. */
public class ReactBridge {
    public static final String EVENT_UPDATE = "updateInfo";
    private final ReactActivity activity;

    public ReactBridge(ReactActivity activity) {
        this.activity = activity;
    }

    /** Nothing is sent while the React context is not built yet. */
    public void sendUpdate(UpdateInfo info) {
        // The context is looked up on every call rather than kept, so after a reload the event
        // goes to whichever context is current.
        ReactContext context = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        // A null info is dropped the same way as a missing context.
        if (context == null || info == null) {
            return;
        }
        WritableMap map = Arguments.createMap();
        // All five fields are sent as strings, including isForce, which fromUpgrade sets to "true"
        // or "false".
        map.putString("versionCode", info.getVersionCode());
        map.putString("versionName", info.getVersionName());
        map.putString("isForce", info.getIsForce());
        map.putString("fileUrl", info.getFileUrl());
        map.putString("description", info.getDescription());
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_UPDATE, map);
    }
}
