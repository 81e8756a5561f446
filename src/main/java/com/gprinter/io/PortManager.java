/*
 * The abstract port. Subclasses must implement open, close, the byte-array write and the devices
 * getter, and override only the optional operations they support. Every other method throws an
 * UnsupportedOperationException naming the concrete class, so a caller learns at run time, not
 * compile time, that a port lacks a feature.
 */
package com.gprinter.io;

import android.graphics.Bitmap;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.udp.UdpCallBack;
import com.gprinter.udp.UdpCommand;
import com.gprinter.udp.ethernet.EthernetDeviceResp;
import com.gprinter.utils.Command;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Base of the printer ports. What only some ports can do throws UnsupportedOperationException
 * from here.
 */
public abstract class PortManager {
    /**
     * Never assigned here; the subclasses own both streams.
     */
    protected InputStream inputStream;
    protected OutputStream outputStream;

    public abstract boolean openPort();

    public abstract boolean closePort();

    public abstract boolean writeDataImmediately(byte[] data) throws IOException;

    public abstract PrinterDevices getPrinterDevices();

    /**
     * Not routed to the byte-array write; a port that wants to accept a Vector must override this.
     */
    public boolean writeDataImmediately(Vector<Byte> data) throws IOException {
        throw unsupported();
    }

    public boolean writePDFToEsc(File pdfFile, int printWidth) throws Exception {
        throw unsupported();
    }

    public boolean writePDFToTsc(File pdfFile, int printWidth, int gap, boolean isCut, boolean isNewTscPrinter, boolean isCompression, int cutHeight) throws Exception {
        throw unsupported();
    }

    public boolean writeBitmapToTsc(Bitmap bmp, int printWidth, boolean isCut, boolean isNewTscPrinter, boolean isCompression, int cutHeight) throws Exception {
        throw unsupported();
    }

    public void setCommand(Command cmd) {
        throw unsupported();
    }

    public Command getCommand() {
        throw unsupported();
    }

    public int getPrinterStatus(Command cmd) throws IOException {
        throw unsupported();
    }

    public String getPrinterModel(Command cmd) throws IOException {
        throw unsupported();
    }

    public int getPower() throws IOException {
        throw unsupported();
    }

    public byte[] getUuid() throws IOException {
        throw unsupported();
    }

    public int readData(byte[] buffer) throws IOException {
        throw unsupported();
    }

    /**
     * Even the connection status throws unless a subclass overrides it, so not every port can be
     * asked whether it is connected.
     */
    public boolean getConnectStatus() {
        throw unsupported();
    }

    public boolean setUdpPrinter(EthernetDeviceResp resp) throws IOException {
        throw unsupported();
    }

    public void searchUdpPrinter(UdpCommand.ResponseListener<EthernetDeviceResp> responseListener) {
        throw unsupported();
    }

    public void sendCommand(UdpCommand udpCommand, UdpCallBack udpCallBack, long timeout) throws IOException {
        throw unsupported();
    }

    private UnsupportedOperationException unsupported() {
        // getClass() returns the runtime class, so an unsupported call on a UdpPort gives the
        // message "UdpPort can't do this".
        return new UnsupportedOperationException(getClass().getSimpleName() + " can't do this");
    }
}
