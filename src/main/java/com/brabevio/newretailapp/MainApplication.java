/*
 * Builds on the base application's startup: it initializes the RNApplication singleton, registers
 * the route handlers by name, loads plugins, and serves that singleton's React Native host. Plugin
 * installation runs on a separate "install-plugins" thread, so onCreate can return before it ends.
 */
package com.brabevio.newretailapp;

import com.brabevio.abc.router.RouteHandler;
import com.brabevio.boot.BootRouteHandler;
import com.brabevio.demo.base.utils.Router;
import com.brabevio.newretail.base.app.BaseApplication;
import com.brabevio.newretail.base.plugin.PluginLoader;
import com.brabevio.rnlib.ReactNativeRouteHandler;
import com.brabevio.rnlib.feature.RNApplication;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;

import java.util.HashMap;
import java.util.Map;

/** The app: the base application with the React Native host, the routes and the plugins. */
public class MainApplication extends BaseApplication implements ReactApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        RNApplication.getInstance().initialize(this);
        Map<String, RouteHandler> routes = new HashMap<>();
        routes.put("boot", new BootRouteHandler());
        routes.put("react_native", new ReactNativeRouteHandler());
        // The two handlers are registered together, keyed by "boot" and "react_native".
        Router.register(routes);
        PluginLoader.initialize(this);
        // The thread starts only after PluginLoader.initialize has returned. Code that needs
        // installed plugins cannot assume they are ready once onCreate ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PluginLoader.installPlugins(MainApplication.this);
            }
        }, "install-plugins").start();
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return RNApplication.getInstance().getReactNativeHost();
    }
}
