// Stand-in for React Native's ReactInstanceManager, the host. It builds the ReactApplicationContext
// with the native modules and view managers of its packages, runs the app of each attached
// ReactRootView, passes the activity's resume/pause/destroy, results and new intents to the
// context, and on reload recreates the context. JS cannot run on the JVM: what would be sent to JS
// (loading the bundle, running an app, events) is recorded in getJSCalls() instead.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.devsupport.JsCallDriver;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private final String jsBundleFile;
    private final List<String> jsCalls = Collections.synchronizedList(new ArrayList<>());
    private final List<ReactRootView> rootViews = new ArrayList<>();
    private volatile ReactApplicationContext currentContext;
    private Activity currentActivity;
    private boolean resumed;

    public ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile) {
        this.application = application;
        this.packages = packages;
        this.jsBundleFile = jsBundleFile != null ? jsBundleFile : "assets://index.android.bundle";
    }

    public ReactContext getCurrentReactContext() {
        return currentContext;
    }

    /** Everything sent to JS so far, over all contexts, one line each. */
    public List<String> getJSCalls() {
        return jsCalls;
    }

    /** Builds the context if there is none yet (at once: there is no JS thread to wait for). */
    public synchronized void createReactContextInBackground() {
        // React Native asserts that this is called only once, for the first context, but this stub
        // silently does nothing when a context already exists.
        if (currentContext == null) setupReactContext();
    }

    /** Reload: the old context is torn down and a new one built, with new modules. */
    public synchronized void recreateReactContextInBackground() {
        // React Native asserts that createReactContextInBackground ran before, but this stub also
        // builds a first context here.
        if (currentContext != null) {
            if (resumed) currentContext.onHostPause();
            currentContext.destroy();
            currentContext = null;
        }
        setupReactContext();
    }

    private void setupReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage p : packages) {
            modules.addAll(p.createNativeModules(context));
            viewManagers.addAll(p.createViewManagers(context));
        }
        context.initializeWithInstance(modules, viewManagers, jsCalls);
        currentContext = context;
        context.recordJSCall("loadScript " + JsCallDriver.toJson(new Object[]{jsBundleFile}));
        if (resumed) context.onHostResume(currentActivity);
        for (ReactRootView rootView : rootViews) runApplication(rootView);
    }

    synchronized void attachRootView(ReactRootView rootView) {
        createReactContextInBackground();
        if (!rootViews.contains(rootView)) rootViews.add(rootView);
        runApplication(rootView);
    }

    synchronized void detachRootView(ReactRootView rootView) {
        if (rootViews.remove(rootView) && currentContext != null) {
            currentContext.recordJSCall("AppRegistry.unmountApplicationComponentAtRootTag ["
                    + rootView.getRootViewTag() + "]");
        }
    }

    synchronized void runApplication(ReactRootView rootView) {
        if (!rootViews.contains(rootView)) return;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("rootTag", rootView.getRootViewTag());
        Bundle props = rootView.getAppProperties();
        params.put("initialProps", props == null ? null : Arguments.fromBundle(props).toHashMap());
        currentContext.recordJSCall("AppRegistry.runApplication "
                + JsCallDriver.toJson(new Object[]{rootView.getJSModuleName(), params}));
    }

    public synchronized void onHostResume(Activity activity) {
        currentActivity = activity;
        resumed = true;
        if (currentContext != null) currentContext.onHostResume(activity);
    }

    public synchronized void onHostPause() {
        resumed = false;
        if (currentContext != null) currentContext.onHostPause();
    }

    public synchronized void onHostDestroy(Activity activity) {
        if (activity != currentActivity) return;
        resumed = false;
        currentActivity = null;
        if (currentContext != null) currentContext.onHostDestroy();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (currentContext != null) currentContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        // React Native also sends the intent's data URI to JS as a url event, while this stub only
        // tells the activity listeners.
        if (currentContext != null) currentContext.onNewIntent(intent);
    }
}
