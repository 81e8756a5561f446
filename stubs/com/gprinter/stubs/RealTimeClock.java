/*
 * Stand-in for a device's running clock under Robolectric, whose SystemClock stands still unless
 * moved: while started, it moves Robolectric's clock on with real time, so the SDK's timeouts
 * (SystemClock.elapsedRealtime() against a deadline) run out as they do on a phone.
 */
package com.gprinter.stubs;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class RealTimeClock {
    private static Thread ticker;

    public static synchronized void start() {
        if (ticker != null) {
            return;
        }
        ticker = new Thread(() -> {
            long last = System.nanoTime();
            try {
                while (true) {
                    Thread.sleep(5);
                    long now = System.nanoTime();
                    ShadowSystemClock.advanceBy(Duration.ofNanos(now - last));
                    last = now;
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "real time clock");
        ticker.setDaemon(true);
        ticker.start();
    }

    public static synchronized void stop() {
        if (ticker != null) {
            ticker.interrupt();
            ticker = null;
        }
    }
}
