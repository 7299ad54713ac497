/*
 * Static helpers that format a message with String.format and pass it to the matching
 * android.util.Log level; the Throwable overload logs its message as given, together with the
 * stack trace.
 */
package com.selsalin.nextbus.utils;

import android.util.Log;

/**
 * android.util.Log with format arguments.
 */
public class Logger {
    public static void info(String tag, String format, Object... args) {
        // String.format runs even when Log filters out the level, and a format that does not fit
        // args throws IllegalFormatException here.
        Log.i(tag, String.format(format, args));
    }

    public static void warn(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
