/*
 * Tracks activities through the platform's lifecycle callbacks: creation appends to a shared list
 * and destruction removes from it, so the last entry is the newest live one. A separate count of
 * started activities finds the moment everything is stopped. Both signals go to whatever listener
 * AppHandlers holds at that time.
 */
package com.brabevio.demo.base.components.stack;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.brabevio.demo.base.handler.AppHandlers;
import com.brabevio.demo.base.handler.AppStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, newest last. Tells the app-state listener when the last one is
 * finishing (exit) and when the app goes to the background (all stopped, none finishing).
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static final List<Activity> STACK = new ArrayList<>();
    private static Application installedOn;
    /**
     * Kept per instance, so each new install counts from zero.
     */
    private int started;

    public static synchronized void install(Application application) {
        // Only a different application clears the list and registers callbacks, so installing
        // again with the same application does not double every event.
        if (installedOn != application) {
            installedOn = application;
            STACK.clear();
            application.registerActivityLifecycleCallbacks(new ActivityStack());
        }
    }

    public static synchronized Activity getTopActivity() {
        return STACK.isEmpty() ? null : STACK.get(STACK.size() - 1);
    }

    private static void notifyState(boolean isExit) {
        AppStateListener listener = AppHandlers.getAppStateListener();
        if (listener != null) {
            listener.onAppStateChanged(isExit);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (ActivityStack.class) {
            STACK.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Example: one screen is left and the user backs out. It is finishing and is the only
        // entry, so exit is reported before its destroy removes it.
        if (activity.isFinishing() && STACK.size() == 1 && STACK.contains(activity)) {
            notifyState(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        // When the last started activity stops because it is finishing, onPaused has already
        // reported the exit, so background is not reported.
        if (started == 0 && !activity.isFinishing()) {
            notifyState(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (ActivityStack.class) {
            STACK.remove(activity);
        }
    }
}
