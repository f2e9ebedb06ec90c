/*
 * Sends a named event with optional data to JavaScript's device event emitter, using a static
 * context that JpushModule sets; before that is set, emits are silently dropped.
 */
package com.brabevio.react_native_jpush;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class JsEventEmitter {

    public static ReactContext reactContext;

    public void emitEvent(String eventName, @Nullable WritableMap eventData){
        if (null != reactContext){
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, eventData);
        }
    }
}
