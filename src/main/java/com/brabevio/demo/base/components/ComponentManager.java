/*
 * Serves as the component provider, and constructing it installs ActivityStack on the application.
 */
package com.brabevio.demo.base.components;

import android.app.Application;
import android.content.Context;

import com.brabevio.demo.base.components.context.AppContext;
import com.brabevio.demo.base.components.factory.ComponentFactory;
import com.brabevio.demo.base.components.stack.ActivityStack;

/** The app's component provider; it starts keeping the activity stack. */
public class ComponentManager implements ComponentFactory {
    public ComponentManager() {
        // Needs BaseApp's onCreate to have run, so that the context is the Application whose
        // activities are tracked.
        ActivityStack.install((Application) AppContext.getContext());
    }

    @Override
    public Context getContext() {
        return AppContext.getContext();
    }
}
