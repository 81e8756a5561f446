package com.gprinter.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial device node opened for reading and writing, set by stty to raw mode at the baud rate.
 * Java opens files with flags of its own, so the caller's open flags are not used.
 */
public class SerialPortControl {
    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;

    public SerialPortControl(File device, int baudrate, int flags) throws IOException {
        // raw passes bytes through without line editing or translation. -echo keeps the port from
        // sending the printer's replies back to it.
        Process stty = new ProcessBuilder("stty", "-F", device.getAbsolutePath(), "raw", "-echo", String.valueOf(baudrate))
                .redirectErrorStream(true).start();
        try {
            // stty runs to completion before either stream opens, so a failure leaves nothing to
            // close. Its merged output goes into the message.
            if (stty.waitFor() != 0) {
                throw new IOException("stty failed on " + device + ": " + new String(stty.getInputStream().readAllBytes()).trim());
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        inputStream = new FileInputStream(device);
        // These are two separate streams on the same node, one for each direction.
        outputStream = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() throws IOException {
        inputStream.close();
        outputStream.close();
    }
}
