/*
 * Carries the activity a route starts from; getContext returns that same activity.
 */
package com.brabevio.abc.router;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/** Where a route starts from. */
public class RouteRequest {
    private final Activity activity;

    public RouteRequest(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Fragment getFragment() {
        return null;
    }

    public Context getContext() {
        return activity;
    }
}
