package com.brabevio.abc.lifecycle.listener;

/** Told when its host (an activity) goes away. */
public interface HostListener {
    void onHostDestroy();
}
