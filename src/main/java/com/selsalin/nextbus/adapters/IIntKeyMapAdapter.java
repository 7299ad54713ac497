package com.selsalin.nextbus.adapters;

/**
 * A map keyed by int ids.
 */
public interface IIntKeyMapAdapter<T> {
    /**
     * In HashMapAdapter, null for a key never put.
     */
    T get(int key);

    void put(int key, T value);
}
