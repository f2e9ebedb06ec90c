/*
 * Keeps a static list of ReactRootViews started ahead of time, so a screen can take one already
 * running its JS component. preload starts a view on the application context with the host's
 * instance manager when at most one view is idle. A view counts as idle while it has no parent.
 * acquire tops the pool up first, then returns an idle view whose JS module name matches, or null.
 * The list only grows; a view becomes available again once it is detached.
 */
package com.brabevio.rnlib.feature.preload;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.brabevio.demo.base.update.UpdateConfig;
import com.brabevio.newretail.base.app.BaseApplication;

import java.util.ArrayList;
import java.util.List;

// 简单的reactview 池实现
public class ReactViewPool {

    private static List<ReactRootView> views = new ArrayList<>();

    public static void preload(Activity activity, String componentName) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(UpdateConfig.getAppId())) {
            bundle.putString("updateAppId", UpdateConfig.getAppId());
        }
        // The initial props mark this view as a preload, as the string "true" rather than a
        // boolean.
        bundle.putString("isPreload", "true");
        // Idle views of any component are counted, so preload can push the idle count to at most
        // two. With 0 or 1 idle a view is added, and with 2 idle nothing is added.
        if (countIdle() <= 1) {
            ReactRootView v = new ReactRootView(BaseApplication.getInstance());
            v.startReactApplication(((ReactApplication) BaseApplication.getInstance()).getReactNativeHost().getReactInstanceManager(), componentName, bundle);
            views.add(v);
        }
    }

    private static int countIdle() {
        int result = 0;
        for (ReactRootView v : views) {
            if (v.getParent() == null) result++;
        }
        return result;
    }

    public static ReactRootView acquire(Activity activity, String componentName) {
        // Preloading first tops up the pool, so the loop below usually finds a detached view. It
        // returns the first one found running the requested component.
        preload(activity, componentName);
        for (ReactRootView v : views) {
            // Both checks must hold. For example, with two idle "A" views, acquire("B") adds
            // nothing and returns null.
            if (v.getParent() == null && componentName.equals(v.getJSModuleName())) {
                return v;
            }
        }
        return null;
    }
}
