/*
 * Supplies the context that settings and components are built from. getDefault prefers the
 * provider registered in AppHandlers and falls back to the application context.
 */
package com.brabevio.demo.base.components.factory;

import android.content.Context;

import com.brabevio.demo.base.components.context.AppContext;
import com.brabevio.demo.base.handler.AppHandlers;

/** Gives components what they are built from: the app's context. */
public interface ComponentFactory {
    Context getContext();

    /** The provider the app set, else one over the application context. */
    static ComponentFactory getDefault() {
        ComponentFactory provider = AppHandlers.getComponentProvider();
        return provider != null ? provider : AppContext::getContext;
    }
}
