// Stand-in for React Native's ReactContext, the context the host's native modules live in. It
// keeps the modules and view managers the instance manager built for it, the views made from
// them, the current activity, and the lifecycle and activity-result listeners. There is no JS
// engine on the JVM: calls made on the JS modules it hands out are recorded, one line each
// ("RCTDeviceEventEmitter.emit [args as JSON]"), in the host's list for the driver to print.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import com.facebook.react.devsupport.JsCallDriver;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {
    private final CopyOnWriteArraySet<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<ActivityEventListener> activityListeners = new CopyOnWriteArraySet<>();
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    private final Map<String, View> views = new HashMap<>();
    private List<String> jsCalls = Collections.synchronizedList(new ArrayList<>());
    /**
     * React Native keeps the current activity only through a weak reference, but this stub holds
     * it strongly until onHostDestroy or destroy.
     */
    private volatile Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** Called by the instance manager: the modules and view managers of its packages, its log. */
    public void initializeWithInstance(List<NativeModule> nativeModules, List<ViewManager> managers, List<String> calls) {
        for (NativeModule m : nativeModules) modules.put(m.getName(), m);
        for (ViewManager v : managers) viewManagers.put(v.getName(), v);
        jsCalls = calls;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        // React Native throws IllegalStateException when the instance is not set up yet, but this
        // stub always returns a recording proxy, even before initializeWithInstance.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            recordJSCall(type.getSimpleName() + "." + method.getName() + " "
                    + JsCallDriver.toJson(args == null ? new Object[0] : args));
            return null;
        }));
    }

    public void recordJSCall(String line) {
        jsCalls.add(line);
    }

    public <T> T getNativeModule(Class<T> type) {
        for (NativeModule m : modules.values()) {
            if (type.isInstance(m)) return type.cast(m);
        }
        return null;
    }

    public NativeModule getNativeModule(String name) {
        return modules.get(name);
    }

    public ViewManager getViewManager(String name) {
        return viewManagers.get(name);
    }

    /** The view of the named view manager (made on first use, as the UI manager would). */
    public synchronized View getView(String managerName) {
        View view = views.get(managerName);
        if (view == null) {
            Activity activity = getCurrentActivity();
            view = viewManagers.get(managerName).createView(new ThemedReactContext(
                    (ReactApplicationContext) this, activity != null ? activity : getBaseContext()));
            view.setId(View.generateViewId());
            views.put(managerName, view);
        }
        return view;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        // React Native calls onHostResume on a listener added while the host is already resumed,
        // but this stub waits for the next resume.
        lifecycleListeners.add(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityListeners.add(listener);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener l : lifecycleListeners) l.onHostResume();
    }

    public void onHostPause() {
        for (LifecycleEventListener l : lifecycleListeners) l.onHostPause();
    }

    public void onHostDestroy() {
        for (LifecycleEventListener l : lifecycleListeners) l.onHostDestroy();
        currentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener l : activityListeners) l.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener l : activityListeners) l.onNewIntent(intent);
    }

    /** Tears the context down: its views are dropped and its listeners let go. */
    @SuppressWarnings("unchecked")
    public synchronized void destroy() {
        for (Map.Entry<String, View> e : views.entrySet()) {
            viewManagers.get(e.getKey()).onDropViewInstance(e.getValue());
        }
        views.clear();
        lifecycleListeners.clear();
        activityListeners.clear();
        currentActivity = null;
    }
}
