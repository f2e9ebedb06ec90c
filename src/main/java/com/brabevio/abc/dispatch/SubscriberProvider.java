/*
 * Exposes one shared Subscriber instance through getInstance; the instance holds no state.
 */
package com.brabevio.abc.dispatch;

import com.brabevio.abc.dispatch.subscriber.Subscriber;

/** The process's shared subscriber, attached to a service while it lives. */
public class SubscriberProvider implements Subscriber {
    private static final SubscriberProvider INSTANCE = new SubscriberProvider();

    public static SubscriberProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public void onDetached() {
    }
}
