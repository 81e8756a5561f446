package com.gprinter.io;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.stubs.RealTimeClock;
import com.gprinter.stubs.StandInSerialPrinter;
import com.gprinter.utils.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SerialPortTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final Events events = new Events();
    private StandInSerialPrinter printer;
    private SerialPort port;

    @Before
    public void runTheClock() {
        RealTimeClock.start();
    }

    private SerialPort open(Command printerLanguage, Command given) throws Exception {
        printer = new StandInSerialPrinter(dir.getRoot(), printerLanguage);
        PrinterDevices devices = new PrinterDevices();
        devices.setSerialPortPath(printer.hostPath());
        devices.setBaudRate(9600);
        devices.setCallbackListener(events);
        devices.setCommand(given);
        port = new SerialPort(devices);
        assertTrue(port.openPort());
        shadowOf(Looper.getMainLooper()).idle();
        return port;
    }

    private String sent() {
        return new String(printer.received(), StandardCharsets.ISO_8859_1);
    }

    @After
    public void close() throws Exception {
        RealTimeClock.stop();
        if (port != null) {
            port.closePort();
        }
        if (printer != null) {
            printer.close();
        }
    }

    @Test
    public void openWithGivenLanguageConnectsWithoutAsking() throws Exception {
        open(Command.TSC, Command.TSC);
        assertEquals(Arrays.asList("connecting", "success"), events.names);
        assertEquals(Command.TSC, events.device.getCommand());
        assertEquals(0, printer.received().length);
    }

    @Test
    public void openFindsTheLanguageByStatusQuery() throws Exception {
        open(Command.ESC, null);
        assertEquals(Arrays.asList("connecting", "check", "success"), events.names);
        assertEquals(Command.ESC, port.getCommand());
    }

    @Test
    public void openFindsATsplOnlyPrinter() throws Exception {
        open(Command.TSC, null);
        assertEquals(Command.TSC, port.getCommand());
        assertTrue(sent().startsWith("\u0010\u0004\u0002\u001bh\u001b!?"));
    }

    @Test
    public void openFindsAZplOnlyPrinter() throws Exception {
        open(Command.ZPL, null);
        assertEquals(Command.ZPL, port.getCommand());
    }

    @Test
    public void openFailsWhenNothingAnswersOrTheNodeIsMissing() throws Exception {
        open(null, null);
        PrinterDevices devices = new PrinterDevices();
        devices.setSerialPortPath(new File(dir.getRoot(), "missing").getPath());
        devices.setCallbackListener(events);
        assertFalse(new SerialPort(devices).openPort());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("connecting", "check", "failure", "connecting", "failure"), events.names);
    }
}
