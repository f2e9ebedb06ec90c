/*
 * ActivityStack calls this with true on exit and with false when the app goes to the background.
 */
package com.brabevio.demo.base.handler;

/** Told when the app exits (its last screen finishes) or goes to the background. */
public interface AppStateListener {
    void onAppStateChanged(boolean isExit);
}
