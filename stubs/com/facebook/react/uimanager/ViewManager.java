// Stand-in for React Native's ViewManager: makes the native views of one JS component; its
// @ReactProp setters take the component's props. The host makes a view with createView and drops
// it with onDropViewInstance when its context goes.
package com.facebook.react.uimanager;

import android.view.View;

import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public final T createView(ThemedReactContext reactContext) {
        // Sets no view tag or initial props, unlike React Native's createView.
        return createViewInstance(reactContext);
    }

    public void onDropViewInstance(T view) {
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
