/*
 * Reads the server settings through a freshly built ConfigStore on every call, so the next request
 * sees a settings update.
 */
package com.brabevio.api;

import com.brabevio.demo.base.utils.config.ConfigStoreBuilder;

/** Where the app's server is, from the settings ("ServerHost", "TestMode"). */
public class ServerConfig {
    public static class Environment {
        public static String getHost() {
            return new ConfigStoreBuilder().build().getString("ServerHost", "");
        }
    }

    public static boolean isTestMode() {
        return new ConfigStoreBuilder().build().getBoolean("TestMode", false);
    }
}
