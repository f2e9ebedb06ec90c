/*
 * Activity lifecycle callbacks that bind CommService while an activity is resumed, unbind it when
 * that activity pauses, and remember the resumed activity. CommService registers this instance
 * with the application in its onCreate.
 */
package com.brabevio.newretail.base.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class ServiceBindingCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Connection per bound activity, weakly keyed so a destroyed activity does not stay reachable
     * through the map.
     */
    private WeakHashMap<Activity, EmptyServiceConnection> boundServices = new WeakHashMap<>();
    private WeakReference<Activity> resumedActivity = null;

    /**
     * The binder is ignored; with BIND_AUTO_CREATE the binding itself keeps the service running.
     */
    private static class EmptyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    @Nullable
    public Activity getResumedActivity() {
        return resumedActivity == null ? null : resumedActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = new WeakReference<>(activity);

        EmptyServiceConnection esc = new EmptyServiceConnection();
        boolean status = activity.bindService(new Intent(activity, CommService.class), esc,
                Context.BIND_AUTO_CREATE);
        // Only a successful bind is stored, so pause never unbinds a connection that was not
        // bound.
        if (status) {
            boundServices.put(activity, esc);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared on every pause, so getResumedActivity returns null between a pause and the next
        // resume.
        resumedActivity = null;
        if (boundServices.containsKey(activity)) {
            activity.unbindService(boundServices.get(activity));
            boundServices.remove(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
