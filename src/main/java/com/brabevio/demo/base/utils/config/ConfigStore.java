/*
 * Keeps the settings in one static Properties object that every ConfigStore instance shares. load
 * fills it from the assets file the first time a non-null context arrives, and update layers extra
 * lines on top. Readers take the class lock, so a read never sees a half-loaded file.
 */
package com.brabevio.demo.base.utils.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The app's settings: the plain settings file assets/app_config.properties, read once per
 * process, with any updates made since.
 */
public class ConfigStore {
    static final String FILE = "app_config.properties";
    private static Properties values;

    ConfigStore() {
    }

    static synchronized void load(Context context) {
        // Skipped when there is no context, so a store built before the app has a context reads
        // only defaults until a later build loads the file.
        if (values == null && context != null) {
            values = new Properties();
            try (InputStream in = context.getAssets().open(FILE)) {
                values.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                // no settings file: every setting takes its default
            }
        }
    }

    /** Sets the given "key=value" lines over the settings. */
    public static synchronized void update(Context context, String lines) {
        load(context);
        if (values == null) {
            values = new Properties();
        }
        try {
            // Properties.load adds new keys and replaces existing ones, so "Debug=true" turns
            // isDebug on and leaves the other settings alone.
            values.load(new StringReader(lines));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getString(String key, String defaultValue) {
        synchronized (ConfigStore.class) {
            return values == null ? defaultValue : values.getProperty(key, defaultValue);
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        // Example: " TRUE " gives true, "yes" gives false, and an empty value falls back to the
        // default.
        return value == null || value.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
