/*
 * A process-wide list of the SDK's pay screens. register appends one, with duplicates kept.
 * finishAll finishes each screen not already finishing, then empties the list. Both methods lock
 * the single instance, so a register call cannot interleave with a finishAll pass.
 */
package com.garlevel.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's open pay screens so that they can all be closed once the result is sent.
 */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    /**
     * The screens are held until finishAll clears them.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Activity activity) {
        activities.add(activity);
    }

    public synchronized void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
