// Stand-in for React Native's MapBuilder: builds the constant maps a view manager exports.
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    public static <K, V> Map<K, V> of(K key, V value) {
        return MapBuilder.<K, V>builder().put(key, value).build();
    }

    public static <K, V> Builder<K, V> builder() {
        return new Builder<>();
    }

    public static final class Builder<K, V> {
        private final Map<K, V> map = new HashMap<>();

        public Builder<K, V> put(K key, V value) {
            map.put(key, value);
            return this;
        }

        /**
         * Later puts still reach the returned map, where React Native's builder throws after
         * build.
         */
        public Map<K, V> build() {
            return map;
        }
    }
}
