/*
 * Dispatcher implements it with a set and calls onDetached only for a subscriber it really
 * removed.
 */
package com.brabevio.abc.dispatch.callback;

import com.brabevio.abc.dispatch.subscriber.Subscriber;

/** Owns the subscribers started with it. */
public interface SubscriberOwner {
    void addSubscriber(Subscriber subscriber);

    void removeSubscriber(Subscriber subscriber);
}
