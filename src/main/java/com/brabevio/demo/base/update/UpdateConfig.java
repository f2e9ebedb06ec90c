/*
 * Reads the update app id once, at init, from a settings store built over the given context.
 * Before init runs, getAppId returns an empty string.
 */
package com.brabevio.demo.base.update;

import android.content.Context;

import com.brabevio.demo.base.utils.config.ConfigStoreBuilder;

/** The update service's app id ("UpdateAppId" setting). */
public class UpdateConfig {
    private static String appId = "";

    public static void init(Context context) {
        ConfigStoreBuilder builder = new ConfigStoreBuilder();
        builder.setFactory(() -> context);
        appId = builder.build().getString("UpdateAppId", "");
    }

    public static String getAppId() {
        return appId;
    }
}
