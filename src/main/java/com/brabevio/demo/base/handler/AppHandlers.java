/*
 * Holds the app-wide handlers in volatile static fields, so a handler set on one thread is seen by
 * readers on other threads. Each getter returns null until its setter has run, and a later set
 * replaces the earlier handler.
 */
package com.brabevio.demo.base.handler;

import com.brabevio.demo.base.components.factory.ComponentFactory;

/** The handlers the app installs at start. */
public class AppHandlers {
    private static volatile RequestHandler requestHandler;
    private static volatile ComponentFactory componentProvider;
    private static volatile AppStateListener appStateListener;

    public static RequestHandler getRequestHandler() {
        return requestHandler;
    }

    public static void setRequestHandler(RequestHandler handler) {
        requestHandler = handler;
    }

    public static ComponentFactory getComponentProvider() {
        return componentProvider;
    }

    public static void setComponentProvider(ComponentFactory provider) {
        componentProvider = provider;
    }

    public static AppStateListener getAppStateListener() {
        return appStateListener;
    }

    public static void setAppStateListener(AppStateListener listener) {
        appStateListener = listener;
    }
}
