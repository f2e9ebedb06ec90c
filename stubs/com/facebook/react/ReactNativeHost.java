// Stand-in for React Native's ReactNativeHost: says which packages and bundle the host runs, and
// makes its one ReactInstanceManager on first use.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(application, getPackages(), getJSBundleFile());
        }
        return reactInstanceManager;
    }

    protected final Application getApplication() {
        return application;
    }

    /**
     * This stub never reads this value, while React Native uses it to turn on developer support.
     */
    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    /** The bundle file to load; null means the one in the APK's assets. */
    protected String getJSBundleFile() {
        return null;
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }
}
