/*
 * EventBus.onEvent calls it on the posting thread, once per id it is registered under.
 */
package com.brabevio.abc.core.event;

public interface EventListener {
    void onEvent(Event event);
}
