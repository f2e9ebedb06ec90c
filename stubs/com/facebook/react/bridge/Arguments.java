// Stand-in for React Native's Arguments: makes the maps and arrays passed to and from JS, here
// plain Java collections (WritableNativeMap / WritableNativeArray).
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    public static WritableArray fromList(List list) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object v : list) {
            array.values.add(toJs(v));
        }
        return array;
    }

    public static WritableMap makeNativeMap(Map<String, Object> map) {
        WritableNativeMap result = new WritableNativeMap();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            result.values.put(e.getKey(), toJs(e.getValue()));
        }
        return result;
    }

    public static WritableMap fromBundle(Bundle bundle) {
        WritableNativeMap result = new WritableNativeMap();
        for (String key : bundle.keySet()) {
            result.values.put(key, toJs(bundle.get(key)));
        }
        return result;
    }

    /** A Java value as JS gets it: maps, lists, arrays and bundles become JS objects and arrays. */
    @SuppressWarnings("unchecked")
    static Object toJs(Object v) {
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean
                || v instanceof ReadableMap || v instanceof ReadableArray) return v;
        if (v instanceof Map) return makeNativeMap((Map<String, Object>) v);
        if (v instanceof List) return fromList((List) v);
        // React Native's fromBundle also takes primitive arrays such as int[] and double[], but
        // this stub accepts only object arrays and throws for the others.
        if (v instanceof Object[]) return fromList(Arrays.asList((Object[]) v));
        if (v instanceof Bundle) return fromBundle((Bundle) v);
        throw new IllegalArgumentException("Cannot pass " + v.getClass().getName() + " to JS");
    }

    /** A JS value as plain Java: objects become maps, arrays lists. */
    public static Object toJava(Object v) {
        if (v instanceof ReadableMap) return ((ReadableMap) v).toHashMap();
        if (v instanceof ReadableArray) return ((ReadableArray) v).toArrayList();
        return v;
    }
}
