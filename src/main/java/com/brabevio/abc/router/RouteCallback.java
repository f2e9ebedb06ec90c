/*
 * Namespace for the callback through which a route started for a result reports.
 */
package com.brabevio.abc.router;

public interface RouteCallback {
    /** The outcome of a route started for a result. */
    interface RouteCallbackResult {
        void onResult(boolean success, String code, String message);
    }
}
