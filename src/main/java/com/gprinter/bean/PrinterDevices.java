/*
 * A mutable settings holder with plain getters and setters and no checks, so any field left unset
 * stays null or 0. A port takes one when it is constructed, as SerialPort does in
 * PrinterSdkExample. One instance describes one printer, whether it is reached over the network or
 * a serial line.
 */
package com.gprinter.bean;

import android.content.Context;

import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;

/**
 * What a port needs to reach one printer; the caller fills it with the setters.
 */
public class PrinterDevices {
    private Context context;
    private CallbackListener callbackListener;
    private String ip;
    private int port;
    private String serialPortPath;
    private int baudRate;
    /**
     * The printer language; PrinterSdkExample leaves it null, and the port reports it back through
     * onSuccess.
     */
    private Command command;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public CallbackListener getCallbackListener() {
        return callbackListener;
    }

    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getSerialPortPath() {
        return serialPortPath;
    }

    public void setSerialPortPath(String serialPortPath) {
        this.serialPortPath = serialPortPath;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }
}
