/*
 * Ties async work to a host's lifetime. bind registers this binding with the host and then starts
 * the source. deliver hops to the main thread before checking whether the host was destroyed. A
 * result that arrives in time unregisters the binding and reaches the callback; a late one is
 * dropped.
 */
package com.brabevio.abc.lifecycle.binding;

import android.os.Handler;
import android.os.Looper;

import com.brabevio.abc.lifecycle.listener.HostListener;

/**
 * A result bound to a host: {@code subscribe(callback).bind(host)} starts the work; its result
 * reaches the callback on the main thread unless the host went away first.
 */
public class Binding<T> implements HostListener {
    /** The work: it calls {@link Binding#deliver} once with its result. */
    public interface Source<T> {
        void start(Binding<T> binding);
    }

    private final Source<T> source;
    private ResponseCallback<T> callback;
    private ListenerHost host;
    /**
     * Written by onHostDestroy and read in the posted runnable; volatile so that read sees a write
     * made on another thread.
     */
    private volatile boolean hostGone;

    public Binding(Source<T> source) {
        this.source = source;
    }

    public Binding<T> subscribe(ResponseCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public void bind(ListenerHost host) {
        this.host = host;
        // Registered before the source starts, so a destroy that happens during the work is
        // already seen.
        host.addListener(this);
        source.start(this);
    }

    /**
     * Needs bind to have run first, since the posted runnable uses host.
     */
    public void deliver(final T data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (hostGone) {
                    return;
                }
                host.removeListener(Binding.this);
                if (callback != null) {
                    callback.onResult(data);
                }
            }
        });
    }

    @Override
    public void onHostDestroy() {
        hostGone = true;
    }
}
