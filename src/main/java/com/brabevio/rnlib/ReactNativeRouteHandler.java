/*
 * Handles router requests for the react_native module. The preload action warms a pooled React
 * root view for app1, and the main action opens RNActivity for a result, passing the route extras
 * along.
 */
package com.brabevio.rnlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brabevio.abc.router.RouteCallback;
import com.brabevio.abc.router.RouteHandler;
import com.brabevio.abc.router.RouteRequest;
import com.brabevio.rnlib.feature.RNActivity;
import com.brabevio.rnlib.feature.preload.ReactViewPool;

public class ReactNativeRouteHandler implements RouteHandler {

    @Override
    public void routeForResult(String module, String action, RouteRequest request, Bundle extra, RouteCallback.RouteCallbackResult routeCallbackResult) {

    }

    @Override
    public void route(String module, String action, RouteRequest request, int requestCode, Bundle extra) {

        // Other modules are ignored, as are any actions except preload and main.
        if (TextUtils.equals(module, "react_native")) {
            // The launching activity comes from the request's activity, else the fragment's host,
            // else the context, which must then be an Activity for the cast.
            Activity target = null;
            if (request.getActivity() != null) {
                target = request.getActivity();
            }
            else if (request.getFragment() != null)
            {
                target = request.getFragment().getActivity();
            }
            else if (request.getContext() != null)
            {
                target = (Activity) request.getContext();
            }

            if (target != null && !target.isFinishing()) {
                if (TextUtils.equals("preload", action)) {
                    // The key matches RNActivity's main component name, so its delegate can pick
                    // this view up in loadApp.
                    ReactViewPool.preload(target, "app1");
                }
                else if (TextUtils.equals("main", action)) {
                    Intent intent = new Intent(target, RNActivity.class);
                    intent.putExtras(extra == null ? new Bundle() : extra);
                    // Starting from the fragment routes the result to that fragment's
                    // onActivityResult rather than the activity's.
                    if (request.getFragment() != null) {
                        request.getFragment().startActivityForResult(intent, requestCode);
                    } else {
                        target.startActivityForResult(intent, requestCode);
                    }
                }
            }
        }


    }
}
