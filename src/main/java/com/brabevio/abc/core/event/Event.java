/*
 * Subclasses supply a fixed id, and EventBus uses it to pick the listeners.
 */
package com.brabevio.abc.core.event;

/** An event posted on the {@link EventBus}; listeners are registered for its id. */
public abstract class Event {
    public abstract int getEventId();
}
