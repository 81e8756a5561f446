package com.gprinter.utils;

import com.gprinter.bean.PrinterDevices;

/**
 * A port's events, each called on the main thread.
 */
public interface CallbackListener {
    /**
     * Implementations run on the main thread and must not block it.
     */
    void onConnecting();

    void onCheckCommand();

    void onSuccess(PrinterDevices printerDevices);

    void onReceive(byte[] data);

    void onFailure();

    void onDisconnect();
}
