package com.brabevio.abc.lifecycle.binding;

import com.brabevio.abc.lifecycle.listener.HostListener;

/** A host that results can be bound to. */
public interface ListenerHost {
    void addListener(HostListener listener);

    void removeListener(HostListener listener);
}
