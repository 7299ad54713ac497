/*
 * Two-level map: an outer insertion-ordered map from the int key to an inner insertion-ordered map
 * from the string key to the value. size counts distinct key pairs, and values() flattens the
 * inner maps in outer, then inner, insertion order.
 */
package com.selsalin.nextbus.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map keyed by an int and a string (a service id and a head sign), in insertion order.
 */
public class TwoKeyMap<T> {
    private final Map<Integer, Map<String, T>> map = new LinkedHashMap<Integer, Map<String, T>>();
    private int size = 0;

    public T get(int key1, String key2) {
        Map<String, T> inner = map.get(key1);
        return inner == null ? null : inner.get(key2);
    }

    public void put(int key1, String key2, T value) {
        Map<String, T> inner = map.get(key1);
        if (inner == null) {
            inner = new LinkedHashMap<String, T>();
            map.put(key1, inner);
        }
        // Map.put returns the previous value, so replacing an existing pair leaves size unchanged.
        if (inner.put(key2, value) == null) {
            size++;
        }
    }

    public int size() {
        return size;
    }

    public void clear() {
        map.clear();
        size = 0;
    }

    public Collection<T> values() {
        // size presizes the list to the total number of pairs.
        Collection<T> values = new ArrayList<T>(size);
        for (Map<String, T> inner : map.values()) {
            values.addAll(inner.values());
        }
        return values;
    }
}
