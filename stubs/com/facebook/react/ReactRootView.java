// Stand-in for React Native's ReactRootView: the view a React app is loaded into. Starting it
// attaches it to the instance manager, which runs the app (appKey and props) in JS; new props run
// it again; unmounting stops it. There is no renderer on the JVM, so the view stays empty.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        this.appProperties = initialProperties;
        // Root tags here are Android view IDs, while React Native gives root views tags from its
        // own counter (1, 11, 21 and so on).
        if (getId() == View.NO_ID) setId(View.generateViewId());
        reactInstanceManager.attachRootView(this);
    }

    public void setAppProperties(Bundle appProperties) {
        this.appProperties = appProperties;
        if (reactInstanceManager != null) reactInstanceManager.runApplication(this);
    }

    public void unmountReactApplication() {
        if (reactInstanceManager != null) reactInstanceManager.detachRootView(this);
    }

    public Bundle getAppProperties() {
        return appProperties;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public int getRootViewTag() {
        return getId();
    }
}
