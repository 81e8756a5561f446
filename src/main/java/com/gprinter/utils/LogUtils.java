/*
 * Writes error-level messages to the Android log, under the caller's tag or the fixed default tag.
 */
package com.gprinter.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "GPrinter";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
