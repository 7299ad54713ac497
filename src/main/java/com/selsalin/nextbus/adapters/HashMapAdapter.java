/*
 * Backs the int-keyed map interface with a HashMap. Int keys are boxed to Integer, and a missing
 * key returns null.
 */
package com.selsalin.nextbus.adapters;

import java.util.HashMap;
import java.util.Map;

public class HashMapAdapter<T> implements IIntKeyMapAdapter<T> {
    private final Map<Integer, T> map = new HashMap<Integer, T>();

    @Override
    public T get(int key) {
        return map.get(key);
    }

    @Override
    public void put(int key, T value) {
        map.put(key, value);
    }
}
