/*
 * Hands out the context that BaseApp kept; it is null until BaseApp's onCreate has run.
 */
package com.brabevio.demo.base.components.context;

import android.content.Context;

import com.brabevio.demo.base.app.BaseApp;

/** The application context for code that has none. */
public class AppContext {
    public static Context getContext() {
        return BaseApp.getContext();
    }
}
