package com.brabevio.abc.lifecycle.binding;

/** A bound result, delivered on the main thread. */
public interface ResponseCallback<T> {
    void onResult(T data);
}
