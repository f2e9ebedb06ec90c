/*
 * Reads and changes the app's switches through ConfigStore, the same shared settings that every
 * ConfigStoreBuilder reads.
 */
package com.brabevio.config;

import com.brabevio.demo.base.components.context.AppContext;
import com.brabevio.demo.base.utils.config.ConfigStore;
import com.brabevio.demo.base.utils.config.ConfigStoreBuilder;

/** App-wide switches, from the settings file. */
public class AppConfig {
    public static boolean isDebug() {
        return new ConfigStoreBuilder().build().getBoolean("Debug", false);
    }

    /** Applies new settings given as "key=value" lines. */
    public static void update(String value) {
        // From then on the new values override the file's for every reader in this process,
        // isDebug included.
        ConfigStore.update(AppContext.getContext(), value);
    }
}
