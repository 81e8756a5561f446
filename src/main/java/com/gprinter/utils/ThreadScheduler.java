/*
 * Runs tasks on one shared cached pool, which reuses idle threads and adds threads when all of
 * them are busy.
 */
package com.gprinter.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadScheduler {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void onThreadPool(Runnable runnable) {
        POOL.execute(runnable);
    }
}
