/*
 * Collects a port's connection callbacks as names, so tests can compare them in order, and keeps
 * the device from the last success; received data is ignored.
 */
package com.gprinter.io;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.utils.CallbackListener;

import java.util.ArrayList;
import java.util.List;

/** Records a port's callbacks by name, in order. */
class Events implements CallbackListener {
    final List<String> names = new ArrayList<>();
    /**
     * Null until onSuccess runs.
     */
    PrinterDevices device;

    public void onConnecting() { names.add("connecting"); }

    public void onCheckCommand() { names.add("check"); }

    public void onSuccess(PrinterDevices devices) {
        names.add("success");
        device = devices;
    }

    public void onReceive(byte[] data) { }

    public void onFailure() { names.add("failure"); }

    public void onDisconnect() { names.add("disconnect"); }
}
