/*
 * Makes sure the shared settings are loaded, using the set factory's context or the default one,
 * then returns a view over them.
 */
package com.brabevio.demo.base.utils.config;

import com.brabevio.demo.base.components.factory.ComponentFactory;

/** Builds a {@link ConfigStore} over the settings file of the factory's context. */
public class ConfigStoreBuilder {
    private ComponentFactory factory;

    public void setFactory(ComponentFactory factory) {
        this.factory = factory;
    }

    public ConfigStore build() {
        ComponentFactory source = factory != null ? factory : ComponentFactory.getDefault();
        ConfigStore.load(source.getContext());
        return new ConfigStore();
    }
}
