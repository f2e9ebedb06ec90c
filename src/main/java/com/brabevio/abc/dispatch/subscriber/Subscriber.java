/*
 * Dispatcher calls onDetached when it removes a subscriber it held.
 */
package com.brabevio.abc.dispatch.subscriber;

/** Work attached to an owner; told when the owner lets it go. */
public interface Subscriber {
    void onDetached();
}
