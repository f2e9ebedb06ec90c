/*
 * Generic single-method callback carrying one typed result.
 */
package com.brabevio.abc.dispatch.callback;

/** A subscriber's result, delivered on the main thread. */
public interface SubscriberCallback<T> {
    void onResult(T result);
}
