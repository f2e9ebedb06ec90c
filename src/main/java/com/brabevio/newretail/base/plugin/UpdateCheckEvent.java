/*
 * Event with id 8195, on which UpdateChecker starts an update query.
 */
package com.brabevio.newretail.base.plugin;

import com.brabevio.abc.core.event.Event;

public class UpdateCheckEvent extends Event {
    @Override
    public int getEventId() {
        return 8195;
    }
}
