/*
 * Logs the activity's simple class name at info level when a screen starts and when it stops. The
 * Context parameter is never read.
 */
package com.selsalin.nextbus.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Records when screens start and stop, in the log.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    public static void start(Activity activity, Context context) {
        Logger.info(TAG, "start %s", activity.getClass().getSimpleName());
    }

    public static void stop(Activity activity, Context context) {
        Logger.info(TAG, "stop %s", activity.getClass().getSimpleName());
    }
}
