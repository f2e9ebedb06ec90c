/*
 * Robolectric tests for the event bus and the router. The first test checks delivery by event id:
 * listeners run in the order they were registered, unregistering stops later delivery, and an
 * event with no listeners adds nothing. The second test checks that handlers are found by route
 * name, and that routes added to RouteRegistry are the ones Router returns.
 */
package com.brabevio.abc;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.brabevio.abc.core.event.*;
import com.brabevio.abc.core.event.EventListener;
import com.brabevio.abc.router.*;
import com.brabevio.demo.base.utils.Router;
import com.brabevio.newretail.base.Routes;
import com.brabevio.newretail.base.plugin.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class EventBusRouterTest {
    private static Event event(final int id) {
        // A bare event whose only property is the id it reports.
        return new Event() {
            @Override
            public int getEventId() {
                return id;
            }
        };
    }

    @Test
    public void eventsReachTheListenersOfTheirIdUntilUnregistered() {
        final List<String> got = new ArrayList<>();
        EventListener a = e -> got.add("a" + e.getEventId());
        EventListener b = e -> got.add("b" + e.getEventId());
        EventBus bus = EventBus.getInstance();
        for (int id : new int[] {8194, 8195, 8196, 18, 1123}) {
            bus.register(id, a);
        }
        bus.register(1124, b);
        bus.register(8196, b);
        // The expected list begins "a8194, a8195", so these two events must report ids 8194 and
        // 8195.
        bus.onEvent(new AppInitEvent());
        bus.onEvent(new UpdateCheckEvent());
        // Both a and b are on 8196, and a was registered first, so the list expects a8196 before
        // b8196.
        bus.onEvent(event(8196));
        bus.onEvent(event(18));
        bus.onEvent(event(1123));
        // Only b is on 1124, so this adds only b1124.
        bus.onEvent(event(1124));
        bus.unregister(8196, a);
        // With a removed, only b is left on 8196, which gives the final b8196.
        bus.onEvent(event(8196));
        for (int id : new int[] {8194, 8195, 18, 1123}) {
            bus.unregister(id, a);
        }
        bus.unregister(1124, b);
        bus.unregister(8196, b);
        // No listener is left on 18, so the list keeps its single a18.
        bus.onEvent(event(18));
        assertEquals("[a8194, a8195, a8196, b8196, a18, a1123, b1124, b8196]", got.toString());
    }

    @Test
    public void handlersGetTheirRoutesAndPluginRoutesReachTheRouter() {
        Routes boot = Routes.registerBoot();
        // The assertion expects the handler to record route name, action and the int argument
        // joined with "/".
        Router.getHandler("boot").route("boot", "goMain", new RouteRequest(null), 7, new Bundle());
        assertEquals("boot/goMain/7", boot.seen.poll());
        // An unknown route name gives null rather than an exception.
        assertNull(Router.getHandler("nowhere"));

        PluginLoader.initialize(RuntimeEnvironment.getApplication());
        RouteHandler shop = new Routes();
        RouteRegistry.getInstance().addRoute("shop", shop);
        // A one-entry map registers the existing boot handler under a second name, so one handler
        // may serve several names.
        RouteRegistry.getInstance().addRoutes(Collections.<String, RouteHandler>singletonMap("cart", boot));
        assertSame(shop, Router.getHandler("shop"));
        assertSame(boot, Router.getHandler("cart"));
        assertSame(shop, RouteRegistry.getInstance().resolve("shop"));
    }
}
