// Stand-in for React Native's ReadableMap: a JS object as Java sees it.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Lacks React Native's hasKey, getInt and getBoolean.
 */
public interface ReadableMap {
    ReadableMap getMap(String name);

    double getDouble(String name);

    String getString(String name);

    HashMap<String, Object> toHashMap();
}
