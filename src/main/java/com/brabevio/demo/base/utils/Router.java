/*
 * A static registry of route handlers keyed by module name. Registering a name again replaces its
 * handler, and looking up an unknown name returns null.
 */
package com.brabevio.demo.base.utils;

import com.brabevio.abc.router.RouteHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The app's one router: route handlers by module name. */
public class Router {
    private static final Map<String, RouteHandler> HANDLERS = new ConcurrentHashMap<>();

    public static void register(Map<String, RouteHandler> handlers) {
        HANDLERS.putAll(handlers);
    }

    public static RouteHandler getHandler(String name) {
        return HANDLERS.get(name);
    }
}
