/*
 * route takes a request code; routeForResult instead reports success, code and message through a
 * callback.
 */
package com.brabevio.abc.router;

import android.os.Bundle;

/** Handles the routes of one module name. */
public interface RouteHandler {
    void route(String module, String action, RouteRequest request, int requestCode, Bundle extra);

    void routeForResult(String module, String action, RouteRequest request, Bundle extra,
                        RouteCallback.RouteCallbackResult callback);
}
