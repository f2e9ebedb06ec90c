/*
 * Keeps a host's listeners in a copy-on-write set, so duplicates collapse and a listener may
 * remove itself while onHostDestroy is iterating.
 */
package com.brabevio.abc.lifecycle;

import com.brabevio.abc.lifecycle.listener.HostListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** A host's listeners. */
public class ListenerSet {
    private final Set<HostListener> listeners = new CopyOnWriteArraySet<>();

    public void add(HostListener listener) {
        listeners.add(listener);
    }

    public void remove(HostListener listener) {
        listeners.remove(listener);
    }

    /** Tells each listener that the host is gone, and forgets them. */
    public void onHostDestroy() {
        for (HostListener listener : listeners) {
            listener.onHostDestroy();
        }
        // Cleared after the loop, so a second onHostDestroy tells no one again.
        listeners.clear();
    }
}
