/*
 * Static helpers that write debug and error lines to the Android log under one tag, and
 * String.valueOf prints a null message as "null".
 */
package com.sigmob.logger;

import android.util.Log;

/**
 * The SDK's log, written under one tag.
 */
public class SigmobLog {
    private static final String TAG = "sigmob";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
