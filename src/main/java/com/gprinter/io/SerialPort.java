/*
 * Drives a printer attached through a serial device file: opening it, sending print data, and
 * asking the printer for status, model, battery level and an identifier. openPort opens the
 * streams and probes for the command language when none is set. Only after that does it start
 * IoReader, so probing reads the input stream directly while later queries wait for what IoReader
 * collects. IoReader appends each reply to byteArrayOutputStream under lock, wakes waiting
 * queries, tracks XON/XOFF in isBusy and hands each reply to the listener on the UI thread. Print
 * jobs go through writeDataImmediately, which sends in pieces and pauses while isBusy is set.
 */
package com.gprinter.io;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;
import com.gprinter.utils.GpUtils;
import com.gprinter.utils.LogUtils;
import com.gprinter.utils.PDFUtils;
import com.gprinter.utils.PrinterState;
import com.gprinter.utils.SDKUtils;
import com.gprinter.utils.SerialPortControl;
import com.gprinter.utils.UIThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Provide serial port connection
 */
public class SerialPort extends PortManager {
    private static final String TAG = "SerialPort";
    /**
     * Byte count of IoReader's latest read; getPrinterStatus and getUuid use locals of the same
     * name instead.
     */
    private int len = 0;
    private String serialPortPath;
    private int baudrate;
    private CallbackListener callbackListener;
    /**
     * Piece size handed to SDKUtils.getListByteArray when writeDataImmediately splits outgoing
     * data; each piece is followed by a 10 ms pause.
     */
    private int SINGLE_SIZE = 64;
    private SerialPortControl serialPortControl;
    /**
     * Volatile because IoReader clears it on a read error while writing threads check it between
     * pieces to stop a transfer.
     */
    private volatile boolean isConn = false;
    /**
     * Set by IoReader on XOFF and cleared on XON; while it is true writeDataImmediately sends
     * nothing and rechecks once a second.
     */
    private boolean isBusy = false;
    private Command command = null;
    /**
     * Read buffer owned by IoReader; each read takes at most 128 bytes, so a longer reply reaches
     * byteArrayOutputStream over several reads.
     */
    private byte[] buffer = new byte[128];
    private IoReader reader = null;
    /**
     * Guards byteArrayOutputStream and is the monitor the query methods wait on; IoReader calls
     * notifyAll on it after each append.
     */
    private final Object lock = new Object();
    /**
     * Holds every reply IoReader has read since the last reset; each query resets it before
     * sending so an older reply is not parsed as its answer.
     */
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    private PrinterDevices mPrinterDevices = null;

    /**
     * Copies path, baud rate, listener and command from the device description. With null
     * everything stays unset; openPort then fails because new File(null) throws
     * NullPointerException, which its generic catch reports as onFailure.
     */
    public SerialPort(PrinterDevices printerDevices) {
        if (printerDevices != null) {
            mPrinterDevices = printerDevices;
            this.serialPortPath = printerDevices.getSerialPortPath();
            this.baudrate = printerDevices.getBaudRate();
            this.callbackListener = printerDevices.getCallbackListener();
            this.command = printerDevices.getCommand();
        }
    }

    /**
     * Reports onConnecting, then opens the device at the stored baud rate. When both streams
     * exist, a preset command is reported at once; otherwise the printer is probed. Both happen
     * only when a listener is set, so with no listener the command stays as given. isConn is set
     * and IoReader started after probing, because getPrinterStatus polls the stream itself only
     * while reader is null.
     */
    @Override
    public synchronized boolean openPort() {
        try {
            if (callbackListener != null) {
                UIThreadManager.onUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackListener.onConnecting();
                    }
                });
            }

            File serialPort = new File(serialPortPath);
            if (serialPort.exists()) {
                serialPortControl = new SerialPortControl(serialPort, baudrate, 0);
                inputStream = serialPortControl.getInputStream();
                outputStream = serialPortControl.getOutputStream();
                if ((inputStream != null) && (outputStream != null)) {
                    if (callbackListener != null) {
                        if (this.command == null) {
                            UIThreadManager.onUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    callbackListener.onCheckCommand();
                                }
                            });
                            // Runs on the calling thread before reader exists, so each probe reads
                            // the input stream directly and can block for two seconds.
                            checkPrinterCommand();
                        } else {
                            setSuccessListen(this.command);
                        }
                    }

                    isConn = true;
                    reader = new IoReader();
                    reader.start();
                    return true;
                }
            } else {
                setFailureListen();
            }
        } catch (IOException e) {
            setFailureListen();
        } catch (Exception e) {
            setFailureListen();
            Log.e(TAG, "OS File error" + e.getMessage());
        }
        return false;
    }

    /**
     * Tries ESC, CPCL, TSC and ZPL in that order and keeps the first language whose status query
     * returns anything but -1. Each probe can wait two seconds, so a printer that answers none is
     * reported as a failure after roughly eight seconds. The ZPL probe goes through
     * writeDataImmediately while isConn is still false, so that loop stops after its first piece;
     * the five-byte ~HQES query is shorter than SINGLE_SIZE.
     */
    private void checkPrinterCommand() throws IOException {
        if (getPrinterStatus(Command.ESC) == -1) {
            if (getPrinterStatus(Command.CPCL) == -1) {
                if (getPrinterStatus(Command.TSC) == -1) {
                    if (getPrinterStatus(Command.ZPL) != -1) {
                        setSuccessListen(Command.ZPL);
                    } else {
                        setFailureListen();
                    }
                } else {
                    setSuccessListen(Command.TSC);
                }
            } else {
                setSuccessListen(Command.CPCL);
            }
        } else {
            setSuccessListen(Command.ESC);
        }
    }

    /**
     * Stores the language both here and in the shared PrinterDevices, so onSuccess receives a
     * device that already carries it.
     */
    private void setSuccessListen(Command commandTemp) {
        command = commandTemp;
        mPrinterDevices.setCommand(commandTemp);
        if (callbackListener != null) {
            UIThreadManager.onUIThread(new Runnable() {
                @Override
                public void run() {
                    callbackListener.onSuccess(mPrinterDevices);
                }
            });
        }
    }

    private void setFailureListen() {
        if (callbackListener != null) {
            UIThreadManager.onUIThread(new Runnable() {
                @Override
                public void run() {
                    callbackListener.onFailure();
                }
            });
        }
    }

    /**
     * Write PDF format data to ESC printer
     *
     * @param pdfFile    PDF file
     * @param printWidth printer paper width
     * @return true once every page has been sent
     */
    @Override
    public boolean writePDFToEsc(File pdfFile, int printWidth) throws Exception {
        // All pages are rendered first, then each is converted to ESC raster bytes and sent. True
        // returns right after the last page, so the empty write and false are reached only when
        // the PDF yields no pages.
        Bitmap[] bitmaps = PDFUtils.PDFToBitmap(pdfFile, printWidth);
        if (bitmaps == null) {
            return false;
        }

        for (int i = 0; i < bitmaps.length; i++) {
            byte[] bytes = PDFUtils.drawEscPDF(bitmaps[i]);
            writeDataImmediately(bytes);
            if (i == bitmaps.length - 1) {
                return true;
            }
        }
        writeDataImmediately(new byte[]{});
        return false;
    }

    /**
     * Prints each PDF page as TSC labels. When cutHeight is 0 or gap is positive, each page
     * becomes one label with that gap; otherwise each page is cut into gapless strips of cutHeight
     * rows. Label size in millimetres is the pixel size divided by 8 with isNewTscPrinter and by
     * 12 without, so a 576-by-800 page gives SIZE 72 mm,100 mm or 48 mm,66 mm. With isCut the
     * cutter is on only for the job's final label.
     */
    @Override
    public boolean writePDFToTsc(File pdfFile, int printWidth, int gap, boolean isCut, boolean isNewTscPrinter, boolean isCompression, int cutHeight) throws Exception {
        if (pdfFile == null) {
            throw new Exception("File cannot be empty");
        }

        if (TextUtils.isEmpty(String.valueOf(printWidth))) {
            throw new Exception("printWidth cannot be empty");
        }

        if (TextUtils.isEmpty(String.valueOf(gap))) {
            throw new Exception("gap cannot be empty");
        }

        if (TextUtils.isEmpty(String.valueOf(cutHeight))) {
            throw new Exception("cutHeight cannot be empty");
        }

        Bitmap[] bitmaps = PDFUtils.PDFToBitmap(pdfFile, printWidth);
        if (bitmaps == null) {
            return false;
        }

        if ((cutHeight == 0) | (gap > 0)) {
            for (int i = 0; i < bitmaps.length; i++) {
                // Size, cutter and gap are sent before CLS clears the image buffer, then the
                // bitmap is drawn and PRINT 1 prints one copy.
                StringBuilder size = new StringBuilder().append("\r\nSIZE ")
                        .append(bitmaps[i].getWidth() / (isNewTscPrinter ? 8 : 12)).append(" mm,")
                        .append(bitmaps[i].getHeight() / (isNewTscPrinter ? 8 : 12)).append(" mm\r\n");
                writeDataImmediately(size.toString().getBytes("GB18030"));
                String gapStr = "GAP " + gap + " mm,0 mm\r\n";
                if (isCut && i == (bitmaps.length - 1)) {
                    writeDataImmediately("SET CUTTER 1\r\n".getBytes("GB18030"));
                } else {
                    writeDataImmediately("SET CUTTER OFF\r\n".getBytes("GB18030"));
                }
                writeDataImmediately(gapStr.getBytes("GB18030"));
                writeDataImmediately("CLS\r\n".getBytes("GB18030"));
                if (isCompression) {
                    writeDataImmediately(PDFUtils.drawTscPDFLib(bitmaps[i]));
                } else {
                    writeDataImmediately(PDFUtils.drawTscPDF(bitmaps[i]));
                }
                writeDataImmediately("PRINT 1\r\n".getBytes("GB18030"));
                if (i == bitmaps.length - 1) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < bitmaps.length; i++) {
                // cutHeight is nonzero here because 0 takes the other branch, which keeps
                // ImageCrop from dividing by zero.
                List<Bitmap> list = ImageCrop(bitmaps[i], cutHeight);
                for (int j = 0; j < list.size(); j++) {
                    StringBuilder size = new StringBuilder().append("\r\nSIZE ")
                            .append(list.get(j).getWidth() / (isNewTscPrinter ? 8 : 12)).append(" mm,")
                            .append(list.get(j).getHeight() / (isNewTscPrinter ? 8 : 12)).append(" mm\r\n");
                    writeDataImmediately(size.toString().getBytes("GB18030"));
                    if (isCut && j == list.size() - 1 && i == bitmaps.length - 1) {
                        writeDataImmediately("SET CUTTER 1\r\n".getBytes("GB18030"));
                    } else {
                        writeDataImmediately("SET CUTTER OFF\r\n".getBytes("GB18030"));
                    }
                    writeDataImmediately("GAP 0 mm,0 mm\r\n".getBytes("GB18030"));
                    writeDataImmediately("CLS\r\n".getBytes("GB18030"));
                    if (isCompression) {
                        writeDataImmediately(PDFUtils.drawTscPDFLib(list.get(j)));
                    } else {
                        writeDataImmediately(PDFUtils.drawTscPDF(list.get(j)));
                    }
                    writeDataImmediately("PRINT 1\r\n".getBytes("GB18030"));
                }
                if (i == bitmaps.length - 1) {
                    list.clear();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Scales the bitmap to printWidth rounded up to a multiple of 8, keeping its aspect ratio. It
     * then prints the image as gapless TSC labels sized with the same 8 or 12 divisor as
     * writePDFToTsc. When isCut is set, only the last strip enables the cutter.
     */
    @Override
    public boolean writeBitmapToTsc(Bitmap bmp, int printWidth, boolean isCut, boolean isNewTscPrinter, boolean isCompression, int cutHeight) throws Exception {
        if (bmp == null) {
            throw new Exception("Bitmap cannot be empty");
        }

        if (TextUtils.isEmpty(String.valueOf(printWidth))) {
            throw new Exception("printWidth cannot be empty");
        }

        if (TextUtils.isEmpty(String.valueOf(cutHeight))) {
            throw new Exception("cutHeight cannot be empty");
        }

        if (bmp != null) {
            // Rounds up to whole bytes of dots: 570 becomes 576, while 576 stays 576.
            printWidth = ((printWidth + 7) / 8) * 8;
            // Integer arithmetic keeps the aspect ratio and truncates: a 400-by-600 bitmap at
            // width 576 gets height 600 * 576 / 400 = 864.
            int height = bmp.getHeight() * printWidth / bmp.getWidth();
            Log.d("BMP", "bmp.getWidth() " + bmp.getWidth());
            Bitmap resizeBmp = GpUtils.resizeImage(bmp, printWidth, height);
            // Cut height 0 sends the image in one piece, as the PDF method does
            List<Bitmap> list = ImageCrop(resizeBmp, cutHeight == 0 ? resizeBmp.getHeight() : cutHeight);
            for (int j = 0; j < list.size(); j++) {
                StringBuilder size = new StringBuilder().append("\r\nSIZE ")
                        .append(list.get(j).getWidth() / (isNewTscPrinter ? 8 : 12)).append(" mm,")
                        .append(list.get(j).getHeight() / (isNewTscPrinter ? 8 : 12)).append(" mm\r\n");
                writeDataImmediately(size.toString().getBytes("GB18030"));
                writeDataImmediately("GAP 0 mm,0 mm\r\n".getBytes("GB18030"));
                if (isCut && j == list.size() - 1) {
                    writeDataImmediately("SET CUTTER 1\r\n".getBytes("GB18030"));
                } else {
                    writeDataImmediately("SET CUTTER OFF\r\n".getBytes("GB18030"));
                }
                writeDataImmediately("CLS\r\n".getBytes("GB18030"));
                if (isCompression) {
                    writeDataImmediately(PDFUtils.drawTscPDFLib(list.get(j)));
                } else {
                    writeDataImmediately(PDFUtils.drawTscPDF(list.get(j)));
                }
                writeDataImmediately("PRINT 1\r\n".getBytes("GB18030"));
                if (j == list.size() - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Splits the bitmap from top to bottom into full-width strips of photoheight rows, plus one
     * shorter strip for any remainder. photoheight must be positive, since zero makes the % throw
     * ArithmeticException. Example: height 1000 with photoheight 300 gives strips starting at rows
     * 0, 300 and 600, then a 100-row strip from row 900.
     */
    public static List<Bitmap> ImageCrop(Bitmap bitmap, int photoheight) {
        List<Bitmap> list = new ArrayList<Bitmap>();

        for (int i = 0; i < bitmap.getHeight() - (bitmap.getHeight() % photoheight); i += photoheight) {
            Bitmap bmp = cutBitmap(bitmap, i, photoheight);
            list.add(bmp);
        }

        if ((bitmap.getHeight() % photoheight) > 0) {
            list.add(cutBitmap(bitmap, bitmap.getHeight() - (bitmap.getHeight() % photoheight), bitmap.getHeight() % photoheight));
        }

        return list;
    }

    /**
     * Returns rows top to top + cutHeight across the full width as a new bitmap;
     * Bitmap.createBitmap throws IllegalArgumentException if that range passes the bottom of bmp.
     */
    public static Bitmap cutBitmap(Bitmap bmp, int top, int cutHeight) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        Log.e(String.valueOf(width), String.valueOf(height));
        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, top, width, cutHeight, null, false);
        return bitmap;
    }

    @Override
    public synchronized boolean writeDataImmediately(Vector<Byte> vectorData) throws IOException {
        byte[] data = SDKUtils.convertVectorByteToBytes(vectorData);
        List<byte[]> list = SDKUtils.getListByteArray(data, SINGLE_SIZE);
        int i = 0;
        try {
            while (i < list.size()) {
                if (isBusy) {
                    Thread.sleep(1000);
                    Log.e(TAG, "Waiting to send..");
                } else {
                    outputStream.write(list.get(i), 0, list.get(i).length);
                    outputStream.flush();
                    i++;
                    Thread.sleep(10);
                }
                if (!isConn) {
                    Log.e(TAG, "Interrupt transmission");
                    break;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (i == list.size()) {
                list.clear();
                Log.e(TAG, "send success");
                return true;
            }

            list.clear();
        }
        return false;
    }

    /**
     * Writes the pieces in order, flushing and pausing 10 ms after each. While isBusy is set it
     * sleeps a second per check without sending. A printer that stays in XOFF therefore holds this
     * synchronized method, and every other synchronized call on the port, until XON arrives or
     * isConn drops. It returns true only when the last piece was written; an interruption or a
     * stop returns false, and an IOException from write propagates.
     */
    @Override
    public synchronized boolean writeDataImmediately(byte[] data) throws IOException {
        List<byte[]> list = SDKUtils.getListByteArray(data, SINGLE_SIZE);
        int i = 0;
        try {
            while (i < list.size()) {
                if (isBusy) {
                    Thread.sleep(1000);
                    Log.e(TAG, "Waiting to send..");
                } else {
                    outputStream.write(list.get(i), 0, list.get(i).length);
                    outputStream.flush();
                    i++;
                    Thread.sleep(10);
                }

                if (!isConn) {
                    Log.e(TAG, "Interrupt transmission");
                    break;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (i == list.size()) {
                list.clear();
                Log.e(TAG, "send success");
                return true;
            }

            list.clear();
        }
        return false;
    }

    @Override
    public void setCommand(Command cmd) {
        this.command = cmd;
    }

    @Override
    public Command getCommand() {
        return command;
    }

    @Override
    public PrinterDevices getPrinterDevices() {
        return mPrinterDevices;
    }

    /**
     * Returns -1 for a null command or when no reply arrives within two seconds; otherwise
     * PrinterState.resolveData interprets the reply for that language. The streams must already be
     * open.
     */
    @Override
    public int getPrinterStatus(Command cmd) throws IOException {
        if (cmd == null) {
            return -1;
        }
        if ((outputStream == null) || (inputStream == null)) {
            throw new IOException("Please connect the printer first");
        }
        // sync
        synchronized (lock) {
            if ((byteArrayOutputStream != null) && (byteArrayOutputStream.size() > 0)) {
                byteArrayOutputStream.reset();
            }
        }
        // ESC, TSC and CPCL queries go straight to outputStream, bypassing the piece splitting and
        // busy wait; ZPL goes through writeDataImmediately.
        switch (cmd) {
            case ESC:
                outputStream.write(new byte[]{0x10, 0x04, 0x02});
                break;
            case TSC:
                outputStream.write(new byte[]{0x1B, '!', '?'});
                break;
            case CPCL:
                outputStream.write(new byte[]{0x1B, 'h'});
                break;
            case ZPL:
                writeDataImmediately("~HQES".getBytes());
                break;
            default:
                break;
        }
        long overTime = 2000;
        long deadline = SystemClock.elapsedRealtime() + overTime;
        int len = 0;
        byte[] data = null;

        // Without IoReader, as during probing, the stream is polled every 100 ms. The buffer is
        // sized by the first available() count, and the loop ends on the first read that returns
        // bytes.
        if (reader == null) {
            do {
                if (inputStream.available() > 0) {
                    if (data == null) {
                        data = new byte[inputStream.available()];
                    }

                    len = inputStream.read(data);
                }

                if (len > 0) {
                    break;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

            } while (deadline > SystemClock.elapsedRealtime());
        } else {
            synchronized (lock) {
                // A ZPL reply is awaited for the whole two seconds, so a reply spread over several
                // reads is collected in full. Other languages stop as soon as the buffer holds any
                // bytes.
                if (cmd == Command.ZPL) {
                    while (deadline > SystemClock.elapsedRealtime()) {
                        try {
                            lock.wait(1000);
                        } catch (InterruptedException e) {

                        }
                    }
                } else {
                    while ((byteArrayOutputStream.size() == 0) && (deadline > SystemClock.elapsedRealtime())) {
                        try {
                            lock.wait(500);
                        } catch (InterruptedException e) {
                        }
                    }
                }

                if ((byteArrayOutputStream != null) && (byteArrayOutputStream.size() > 0)) {
                    len = byteArrayOutputStream.size();
                    data = byteArrayOutputStream.toByteArray();
                }
            }
        }

        if (len > 0) {
            return PrinterState.resolveData(data, cmd);
        } else {
            return -1;
        }
    }

    /**
     * For a non-null command it sends the model query and waits the full two seconds before
     * reading. The answer comes from byteArrayOutputStream, decoded with the platform default
     * charset. An empty buffer gives null, and a null command gives an empty string.
     */
    @Override
    public String getPrinterModel(Command cmd) throws IOException {
        if (cmd == null) {
            return "";
        }

        // sync
        synchronized (lock) {
            if ((byteArrayOutputStream != null) && (byteArrayOutputStream.size() > 0)) {
                byteArrayOutputStream.reset();
            }
        }

        switch (cmd) {
            case ESC:
                writeDataImmediately(new byte[]{0x1D, 'I', 'C'});
                break;
            case TSC:
                writeDataImmediately("~!T".getBytes());
                break;
            case CPCL:
                // CPCL has no model query of its own; the project asks the SGD variable
                writeDataImmediately("! U1 getvar \"device.product_name\"\r\n".getBytes());
                break;
            default:
                break;
        }
        long overTime = 2000;
        long deadline = SystemClock.elapsedRealtime() + overTime;
        byte[] data = null;

        if (reader == null) {
            do {
                if (inputStream.available() > 0) {
                    if (data == null) {
                        data = new byte[inputStream.available()];
                    }

                    inputStream.read(data);
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

            } while (deadline > SystemClock.elapsedRealtime());
        } else {
            synchronized (lock) {
                while (deadline > SystemClock.elapsedRealtime()) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        if ((byteArrayOutputStream != null) && (byteArrayOutputStream.size() > 0)) {
            LogUtils.e("model length" + byteArrayOutputStream.size());
            return byteArrayOutputStream.toString();
        }
        return null;
    }

    /**
     * Sends the battery query and reads the first reply byte. ASCII '1' to '5' map to 1 to 5, and
     * any other byte to its unsigned value, so 0x03 gives 3. -1 means nothing arrived within two
     * seconds.
     */
    @Override
    public int getPower() throws IOException {
        if ((outputStream == null) || (inputStream == null)) {
            throw new IOException("Please connect the printer first");
        }
        // sync
        synchronized (lock) {
            if ((byteArrayOutputStream != null) && (byteArrayOutputStream.size() > 0)) {
                byteArrayOutputStream.reset();
            }
        }

        // No language has a standard power query; the project's own is DLE EOT 'B' (battery)
        writeDataImmediately(new byte[]{0x10, 0x04, 'B'});
        long overTime = 2000;
        long deadline = SystemClock.elapsedRealtime() + overTime;
        byte[] data = null;
        if (reader == null) {
            do {
                if (inputStream.available() > 0) {
                    if (data == null) {
                        data = new byte[inputStream.available()];
                    }

                    inputStream.read(data);
                }

                if ((data != null) && (data.length > 0)) {
                    break;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

            } while (deadline > SystemClock.elapsedRealtime());
        } else {
            synchronized (lock) {
                // Waits in 500 ms steps until IoReader has appended something or the deadline
                // passes; IoReader's notifyAll ends a wait early.
                while ((byteArrayOutputStream.size() == 0) && (deadline > SystemClock.elapsedRealtime())) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException e) {
                    }
                }

                if ((byteArrayOutputStream != null) && (byteArrayOutputStream.size() > 0)) {
                    data = byteArrayOutputStream.toByteArray();
                }
            }
        }

        if ((data == null) || (data.length <= 0)) {
            return -1;
        }
        if (data[0] == '1') {
            return 1;
        } else if (data[0] == '2') {
            return 2;
        } else if (data[0] == '3') {
            return 3;
        } else if (data[0] == '4') {
            return 4;
        } else if (data[0] == '5') {
            return 5;
        } else {
            // Masking turns a negative byte into 0 to 255, so (byte) 0x80 gives 128 and 0xFF gives
            // 255.
            return (data[0] & 0x000000FF);
        }

    }

    /**
     * Returns the raw reply to the identifier query, unparsed, or null when nothing arrives in two
     * seconds. With IoReader running, the result is a copy of everything collected, which may span
     * several reads; without it, only the first read is returned.
     */
    @Override
    public byte[] getUuid() throws IOException {
        // sync
        synchronized (lock) {
            if (byteArrayOutputStream.size() > 0) {
                byteArrayOutputStream.reset();
            }
        }
        // No language has a standard UUID query; the project's own is DLE EOT 'U'
        writeDataImmediately(new byte[]{0x10, 0x04, 'U'});
        long overTime = 2000;
        long deadline = SystemClock.elapsedRealtime() + overTime;
        int len = 0;

        if (reader == null) {
            do {
                byte[] data = null;
                if (inputStream.available() > 0) {
                    data = new byte[inputStream.available()];
                    len = inputStream.read(data);
                }

                if (len > 0) {
                    return data;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

            } while (deadline > SystemClock.elapsedRealtime());
            return null;
        } else {
            // sync
            synchronized (lock) {
                while ((byteArrayOutputStream.size() == 0) && (deadline > SystemClock.elapsedRealtime())) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException e) {
                    }
                }

                if ((byteArrayOutputStream != null) && (byteArrayOutputStream.size() > 0)) {
                    return byteArrayOutputStream.toByteArray();
                }
            }
        }

        return null;
    }

    /**
     * Blocking read straight into the caller's buffer. It returns the count from InputStream.read,
     * which is -1 at end of stream, and an IOException is logged and rethrown. It throws at once
     * if the port was never opened.
     */
    @Override
    public synchronized int readData(byte[] buffer) throws IOException {
        if (inputStream == null) {
            throw new IOException();
        }
        try {
            int len = inputStream.read(buffer);
            Log.e(TAG, "read length" + len);
            return len;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "connection device is lost");
            throw e;
        }
    }

    /** Not synchronized, so it can end a write that waits for XON while holding this port. */
    @Override
    public boolean closePort() {
        try {
            mPrinterDevices = null;
            command = null;
            // cancel stops the loop only after the current read returns. If the reader is in its
            // 10 ms sleep, interrupt ends it with InterruptedException, which run reports as
            // onDisconnect.
            if (reader != null) {
                reader.cancel();
                reader.interrupt();
                reader = null;
            }

            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }

            if (inputStream != null) {
                inputStream.close();
            }

            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }

            if (serialPortControl != null) {
                serialPortControl.close();
                serialPortControl = null;
            }
            isConn = false;
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Close the steam or serial port error!", e);
            return false;
        }
    }

    /**
     * Background reader started by openPort and stopped by closePort. It blocks on read, handles
     * each chunk under lock, and ends on any exception.
     */
    class IoReader extends Thread {
        private boolean isRun = true;

        public IoReader() {
        }

        public void cancel() {
            isRun = false;
        }

        @Override
        public void run() {
            try {
                while (isRun) {
                    len = inputStream.read(buffer);
                    if (len > 0) {
                        synchronized (lock) {
                            // Only the first XON or XOFF in a read counts, so a read holding XOFF
                            // then XON leaves isBusy true.
                            final byte[] receive;
                            // XOFF (19) marks the printer busy, XON (17) ready again
                            for (int i = 0; i < len; i++) {
                                if (buffer[i] == 19) {
                                    isBusy = true;
                                    break;
                                }

                                if (buffer[i] == 17) {
                                    isBusy = false;
                                    break;
                                }
                            }
                            // Copies the first len bytes so the UI callback keeps data that the
                            // next read into buffer cannot overwrite.
                            receive = SDKUtils.subBytes(buffer, 0, len);
                            byteArrayOutputStream.write(receive);
                            // Wakes every waiting query, but the 10 ms sleep and the callback post
                            // happen while the lock is still held, so waiters resume only after
                            // this block ends.
                            lock.notifyAll();
                            Thread.sleep(10);
                            UIThreadManager.onUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callbackListener != null) {
                                        callbackListener.onReceive(receive);
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including an interrupt during the sleep, ends the thread;
                // clearing isConn then stops any running write loop at its next check.
                isConn = false;
                if (callbackListener != null) {
                    UIThreadManager.onUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callbackListener.onDisconnect();
                        }
                    });
                }
            }
        }
    }
}
