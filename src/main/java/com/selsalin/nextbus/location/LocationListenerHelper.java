package com.selsalin.nextbus.location;

/**
 * Kept by MapFragment beside its LocationHelper; the fragment itself is the location listener.
 */
public class LocationListenerHelper {
}
