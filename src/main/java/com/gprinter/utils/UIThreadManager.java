/*
 * Posts a task to the main looper, so it runs later and never inline.
 */
package com.gprinter.utils;

import android.os.Handler;
import android.os.Looper;

public class UIThreadManager {
    public static void onUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
