/*
 * Event with id 8194, on which CommService reports the app start.
 */
package com.brabevio.newretail.base.plugin;

import com.brabevio.abc.core.event.Event;

public class AppInitEvent extends Event {
    @Override
    public int getEventId() {
        return 8194;
    }
}
