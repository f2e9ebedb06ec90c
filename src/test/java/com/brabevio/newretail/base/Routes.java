/*
 * Test route handler: registerBoot installs one instance in Router under the "boot" module. Each
 * plain route call is then recorded as "module/action/code", so tests can poll which navigation
 * the code under test asked for.
 */
package com.brabevio.newretail.base;

import android.os.Bundle;

import com.brabevio.abc.router.RouteCallback;
import com.brabevio.abc.router.RouteHandler;
import com.brabevio.abc.router.RouteRequest;
import com.brabevio.demo.base.utils.Router;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

/** A "boot" route handler that records "module/action/requestCode". */
public class Routes implements RouteHandler {
    /**
     * Unbounded, so add never blocks, and poll returns null when no route has arrived yet.
     */
    public final LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<>();

    public static Routes registerBoot() {
        Routes routes = new Routes();
        Router.register(Collections.<String, RouteHandler>singletonMap("boot", routes));
        return routes;
    }

    @Override
    public void route(String module, String action, RouteRequest request, int code, Bundle extra) {
        seen.add(module + "/" + action + "/" + code);
    }

    @Override
    public void routeForResult(String module, String action, RouteRequest request, Bundle extra,
                               RouteCallback.RouteCallbackResult callback) {
    }
}
