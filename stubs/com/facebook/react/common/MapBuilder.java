// Stand-in for React Native (com.facebook.react.common.MapBuilder): small maps for constants handed
// to JS.
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    public static <K, V> Map<K, V> of(K k1, V v1) {
        return MapBuilder.<K, V>builder().put(k1, v1).build();
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2) {
        return MapBuilder.<K, V>builder().put(k1, v1).put(k2, v2).build();
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3) {
        return MapBuilder.<K, V>builder().put(k1, v1).put(k2, v2).put(k3, v3).build();
    }

    public static <K, V> Builder<K, V> builder() {
        return new Builder<>();
    }

    public static final class Builder<K, V> {
        private Map<K, V> mMap = new HashMap<>();

        public Builder<K, V> put(K k, V v) {
            mMap.put(k, v);
            return this;
        }

        /**
         * Each build hands back the current map and starts a fresh one, so later puts and builds
         * go on working, unlike React Native's builder, which throws after the map is built.
         */
        public Map<K, V> build() {
            Map<K, V> map = mMap;
            mMap = new HashMap<>();
            return map;
        }
    }
}
