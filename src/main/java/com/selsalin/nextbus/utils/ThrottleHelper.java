package com.selsalin.nextbus.utils;

import android.os.SystemClock;

/**
 * Tells when a request comes too soon after the last one that was let through.
 */
public class ThrottleHelper {
    private static final long MIN_INTERVAL_MS = 1000;
    /**
     * -1 until the first call, so the first request is never throttled.
     */
    private long last = -1;

    public synchronized boolean shouldThrottle() {
        long now = SystemClock.elapsedRealtime();
        // A throttled request leaves last unchanged, so the interval counts from the last request
        // let through.
        if (last >= 0 && now - last < MIN_INTERVAL_MS) {
            return true;
        }
        last = now;
        return false;
    }
}
