package com.selsalin.nextbus.adapters;

/**
 * Creates the int-keyed maps used by the data layer and the app settings.
 */
public class MapAdapterFactory {
    /**
     * Each call returns a new, empty map; T is inferred from the caller's target type.
     */
    public <T> IIntKeyMapAdapter<T> createMap() {
        return new HashMapAdapter<T>();
    }

    /**
     * The named variants differ only in their value type.
     */
    public IIntKeyMapAdapter<String> createIntKeyStringMap() {
        return createMap();
    }

    public IIntKeyMapAdapter<String> createAgentNameMap() {
        return createMap();
    }

    public IIntKeyMapAdapter<Integer> createIconMap() {
        return createMap();
    }

    public IIntKeyMapAdapter<String> createDirectionMap() {
        return createMap();
    }
}
