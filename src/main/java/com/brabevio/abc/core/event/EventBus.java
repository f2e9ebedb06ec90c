/*
 * Delivers events synchronously by id. register and unregister edit the per-id listener lists
 * under the bus's lock. onEvent fetches a list under that lock but calls the listeners outside it.
 * Because each list is copy-on-write, a listener may register or unregister during delivery, and
 * the loop keeps iterating the snapshot it began with.
 */
package com.brabevio.abc.core.event;

import android.util.SparseArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's one event bus: an event posted with an id reaches each listener registered for that id. */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    /**
     * Keyed by event id; a list stays in the map, possibly empty, after its last listener is
     * removed.
     */
    private final SparseArray<List<EventListener>> listeners = new SparseArray<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(int eventId, EventListener listener) {
        List<EventListener> list = listeners.get(eventId);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(eventId, list);
        }
        // Registering the same listener twice under one id still delivers once; listeners hear
        // events in the order they registered.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(int eventId, EventListener listener) {
        List<EventListener> list = listeners.get(eventId);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Posts the event to the listeners registered for its id, on the calling thread. */
    public void onEvent(Event event) {
        List<EventListener> list;
        synchronized (this) {
            list = listeners.get(event.getEventId());
        }
        if (list != null) {
            for (EventListener listener : list) {
                listener.onEvent(event);
            }
        }
    }
}
