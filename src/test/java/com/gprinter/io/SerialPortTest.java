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

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.Inflater;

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

    @Test
    public void writesBytesAndVectorsAcrossAnXoffPause() throws Exception {
        open(Command.ESC, Command.ESC);
        printer.busyEvery = 1000;
        byte[] bytes = new byte[1200];
        Vector<Byte> vector = new Vector<>();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ('a' + i % 26);
            vector.add((byte) ('A' + i % 26));
        }
        long start = System.currentTimeMillis();
        assertTrue(port.writeDataImmediately(bytes));
        assertTrue(port.writeDataImmediately(vector));
        assertTrue("waited for XON", System.currentTimeMillis() - start >= 1000);
        Thread.sleep(300);
        String sent = sent();
        assertEquals(2400, sent.length());
        assertEquals(new String(bytes, StandardCharsets.ISO_8859_1), sent.substring(0, 1200));
        assertEquals('A', sent.charAt(1200));
    }

    @Test
    public void writeWaitingForXonEndsWhenThePrinterGoesOrThePortCloses() throws Exception {
        for (boolean printerGoes : new boolean[]{true, false}) {
            open(Command.ESC, Command.ESC);
            printer.busyEvery = 64;
            printer.pauseMillis = 60_000;   // no XON
            boolean[] written = {true};
            Thread writer = new Thread(() -> {
                try {
                    written[0] = port.writeDataImmediately(new byte[1200]);
                } catch (IOException e) {
                    written[0] = false;
                }
            });
            writer.start();
            Thread.sleep(500);
            Thread closer = new Thread(() -> {
                try {
                    if (printerGoes) {
                        printer.close();
                    } else {
                        port.closePort();
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
            closer.start();
            closer.join(3000);
            writer.join(3000);
            assertFalse(closer.isAlive() || writer.isAlive());
            assertFalse(written[0]);
            port.closePort();
        }
    }

    @Test
    public void readDataGetsWhatThePrinterSends() throws Exception {
        open(Command.ESC, Command.ESC);
        Thread asker = new Thread(() -> {
            try {
                for (int i = 0; i < 100; i++) {
                    port.outputStream.write(new byte[]{0x10, 0x04, 'B'});
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                // closed
            }
        });
        asker.start();
        byte[] buffer = new byte[16];
        assertTrue(port.readData(buffer) > 0);
        assertEquals('4', buffer[0]);
        asker.interrupt();
    }

    @Test
    public void queriesStatusModelPowerAndUuid() throws Exception {
        open(Command.ESC, Command.ESC);
        assertEquals(0, port.getPrinterStatus(Command.ESC));
        printer.status = 0x04; // cover open
        assertEquals(0x04, port.getPrinterStatus(Command.ESC));
        printer.model = "GP-58";
        assertTrue(port.getPrinterModel(Command.ESC).contains("GP-58"));
        printer.power = '2';
        assertEquals(2, port.getPower());
        assertArrayEquals(printer.uuid, port.getUuid());
        assertTrue(port.closePort());
        assertThrows(IOException.class, () -> port.getPrinterStatus(Command.ESC));
    }

    @Test
    public void faultedZplPrinterStatus() throws Exception {
        open(Command.ZPL, Command.ZPL);
        printer.status = 0x08; // head open
        assertEquals(0x08, port.getPrinterStatus(Command.ZPL));
    }

    /** A 100 pt square page, black in its top-left quarter. */
    private File pdf() throws Exception {
        File file = dir.newFile("page.pdf");
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(100, 100));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.addRect(0, 50, 50, 50);
                content.fill();
            }
            document.save(file);
        }
        return file;
    }

    @Test
    public void writePdfToEscSendsTheRasterImage() throws Exception {
        open(Command.ESC, Command.ESC);
        assertTrue(port.writePDFToEsc(pdf(), 64));
        Thread.sleep(300);
        byte[] got = printer.received();
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0, 8, 0, 64, 0}, Arrays.copyOf(got, 8));
        assertEquals(8 + 8 * 64, got.length);
        assertEquals((byte) 0xFF, got[8 + 8 * 10]);      // row 10, dots 0-7: black
        assertEquals(0, got[8 + 8 * 10 + 5]);            // row 10, dots 40-47: white
        assertEquals(0, got[8 + 8 * 50]);                // row 50: white
    }

    @Test
    public void writePdfToTscWithGapOrCutHeight() throws Exception {
        open(Command.TSC, Command.TSC);
        assertTrue(port.writePDFToTsc(pdf(), 64, 2, true, true, false, 0));
        Thread.sleep(300);
        String sent = sent();
        assertTrue(sent, sent.startsWith("\r\nSIZE 8 mm,8 mm\r\nSET CUTTER 1\r\nGAP 2 mm,0 mm\r\nCLS\r\nBITMAP 0,0,8,64,0,"));
        assertTrue(sent.endsWith("\r\nPRINT 1\r\n"));
        assertEquals(0, sent.charAt(sent.indexOf("0,0,8,64,0,") + 11));   // TSPL: black dots clear
        File pdf = new File(dir.getRoot(), "page.pdf");
        int before = printer.received().length;
        assertTrue(port.writePDFToTsc(pdf, 64, 0, false, true, false, 40));
        Thread.sleep(300);
        String pieces = sent().substring(before);
        assertTrue(pieces, pieces.contains("SIZE 8 mm,5 mm\r\nSET CUTTER OFF\r\nGAP 0 mm,0 mm\r\nCLS\r\nBITMAP 0,0,8,40,0,"));
        assertTrue(pieces.contains("SIZE 8 mm,3 mm\r\nSET CUTTER OFF\r\nGAP 0 mm,0 mm\r\nCLS\r\nBITMAP 0,0,8,24,0,"));
    }

    @Test
    public void writeBitmapToTscCutAndCompressed() throws Exception {
        open(Command.TSC, Command.TSC);
        Bitmap bitmap = Bitmap.createBitmap(16, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        assertTrue(port.writeBitmapToTsc(bitmap, 16, true, true, true, 16));
        Thread.sleep(300);
        String sent = sent();
        assertTrue(sent, sent.contains("SIZE 2 mm,2 mm\r\nGAP 0 mm,0 mm\r\nSET CUTTER OFF\r\nCLS\r\nBITMAP 0,0,2,16,3,"));
        assertTrue(sent.contains("SET CUTTER 1\r\nCLS\r\nBITMAP 0,0,2,4,3,"));
        // cut height 0: the image in one piece
        int before = printer.received().length;
        assertTrue(port.writeBitmapToTsc(bitmap, 16, false, true, false, 0));
        Thread.sleep(300);
        String whole = sent().substring(before);
        assertTrue(whole, whole.startsWith("\r\nSIZE 2 mm,2 mm\r\nGAP 0 mm,0 mm\r\nSET CUTTER OFF\r\nCLS\r\nBITMAP 0,0,2,20,0,"));
        assertTrue(whole.endsWith("\r\nPRINT 1\r\n"));
        int at = sent.indexOf("0,0,2,16,3,") + 11;
        int comma = sent.indexOf(',', at);
        Inflater inflater = new Inflater();
        inflater.setInput(printer.received(), comma + 1, Integer.parseInt(sent.substring(at, comma)));
        byte[] rows = new byte[32];
        assertEquals(32, inflater.inflate(rows));
        assertEquals(0x7F, rows[0] & 0xFF);   // the black dot at (0,0) is the clear bit
        assertEquals(0xFF, rows[2] & 0xFF);
    }
}
