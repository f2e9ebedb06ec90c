/*
 * Holds an owner's subscribers in a copy-on-write set, so adding one twice keeps a single entry.
 */
package com.brabevio.abc.dispatch;

import com.brabevio.abc.dispatch.callback.SubscriberOwner;
import com.brabevio.abc.dispatch.subscriber.Subscriber;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Keeps an owner's subscribers; one removed is told it is detached. */
public class Dispatcher implements SubscriberOwner {
    private final Set<Subscriber> subscribers = new CopyOnWriteArraySet<>();

    @Override
    public void addSubscriber(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    @Override
    public void removeSubscriber(Subscriber subscriber) {
        // onDetached runs only when the set actually held the subscriber, so a second removal, or
        // removing one never added, calls nothing.
        if (subscribers.remove(subscriber)) {
            subscriber.onDetached();
        }
    }
}
