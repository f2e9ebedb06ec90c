/*
 * Stores no routes itself: addRoute and addRoutes only forward to the change listeners, and
 * resolve asks whichever resolver was set last. Routes added while no listener is registered reach
 * no one, and a listener added later does not get earlier routes.
 */
package com.brabevio.abc.router;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Where plugins add their routes; listeners hand them on, and lookups go to the resolver. */
public class RouteRegistry {
    private static final RouteRegistry INSTANCE = new RouteRegistry();
    private final List<RouteChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile RouteResolver resolver;

    public interface RouteChangeListener {
        void onRouteAdded(String route, RouteHandler handler);

        void onRoutesAdded(Map<String, RouteHandler> routes);
    }

    public interface RouteResolver {
        RouteHandler resolve(String route);
    }

    public static RouteRegistry getInstance() {
        return INSTANCE;
    }

    public void addChangeListener(RouteChangeListener listener) {
        listeners.add(listener);
    }

    public void setResolver(RouteResolver resolver) {
        this.resolver = resolver;
    }

    public void addRoute(String route, RouteHandler handler) {
        for (RouteChangeListener listener : listeners) {
            listener.onRouteAdded(route, handler);
        }
    }

    public void addRoutes(Map<String, RouteHandler> routes) {
        // One copy is shared by all listeners, so later changes to the caller's map do not reach
        // them.
        Map<String, RouteHandler> copy = new HashMap<>(routes);
        for (RouteChangeListener listener : listeners) {
            listener.onRoutesAdded(copy);
        }
    }

    public RouteHandler resolve(String route) {
        RouteResolver current = resolver;
        // Read once into a local so a concurrent setResolver cannot swap it between the check and
        // the call; resolve gives null before any resolver is set.
        return current == null ? null : current.resolve(route);
    }
}
