// Stand-in for React Native's WritableNativeMap: here a plain Java map (insertion order kept), as
// there is no native side on the JVM.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    final Map<String, Object> values = new LinkedHashMap<>();

    @Override public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }
    /**
     * A missing key fails here with NullPointerException, where React Native throws
     * NoSuchKeyException.
     */
    @Override public double getDouble(String name) { return ((Number) values.get(name)).doubleValue(); }
    @Override public String getString(String name) { return (String) values.get(name); }
    @Override public void putString(String key, String value) { values.put(key, value); }
    @Override public void putInt(String key, int value) { values.put(key, value); }
    @Override public void putDouble(String key, double value) { values.put(key, value); }
    @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
    @Override public void putMap(String key, ReadableMap value) { values.put(key, value); }
    @Override public void putArray(String key, ReadableArray value) { values.put(key, value); }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            map.put(e.getKey(), Arguments.toJava(e.getValue()));
        }
        return map;
    }

    @Override
    public String toString() {
        return toHashMap().toString();
    }
}
