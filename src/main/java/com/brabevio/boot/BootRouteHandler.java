/*
 * Turns router calls for module "boot" into BootActivity actions: it finds an Activity from the
 * request and maps "logOut", "goMain" and "finishApp" to the matching static helpers.
 */
package com.brabevio.boot;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.brabevio.abc.router.RouteCallback;
import com.brabevio.abc.router.RouteHandler;
import com.brabevio.abc.router.RouteRequest;

public class BootRouteHandler implements RouteHandler {

    /**
     * Results are not supported; this call does nothing.
     */
    @Override
    public void routeForResult(String module, String action, RouteRequest routeRequest, Bundle bundle, RouteCallback.RouteCallbackResult routeCallbackResult) {

    }

    @Override
    public void route(String module, String action, RouteRequest request, int requestCode, Bundle bundle) {
        // Other modules and unknown actions are ignored, and so are requestCode and bundle.
        if (TextUtils.equals(module, "boot")) {
            Activity activity = null;
            // The Activity is taken from the request itself, then from a fragment's host, then
            // from the Context, which must be an Activity or the cast throws.
            if (request.getActivity() != null) {
                activity = request.getActivity();
            } else if (request.getFragment() != null) {
                activity = request.getFragment().getActivity();
            } else if (request.getContext() != null) {
                activity = (Activity) request.getContext();
            }
            // Nothing starts when no activity was found or when it is already finishing.
            if (activity != null && !activity.isFinishing()) {
                if (TextUtils.equals(action, "logOut")) {
                    BootActivity.logOut(activity);
                } else if (TextUtils.equals(action, "goMain")) {
                    BootActivity.gotoMain(activity);
                } else if (TextUtils.equals(action, "finishApp")) {
                    BootActivity.exitApp(activity);
                }
            }
        }
    }

}
