/*
 * Stand-in for a receipt or label printer on a serial line (a device, not had here). Debian's
 * socat makes a pty pair; the SDK opens hostPath() and this printer sits on the other end. It speaks
 * one language (none: it answers no status query), answers that language's status and model queries and the SDK's power and UUID
 * queries with the values it was given, sends XOFF after every busyEvery bytes and XON once it has
 * "printed" them, and keeps every byte it was sent.
 */
package com.gprinter.stubs;

import com.gprinter.utils.Command;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInSerialPrinter implements Closeable {
    private static final byte XON = 17;
    private static final byte XOFF = 19;

    private final Command language;
    private final File dir;
    private final Process socat;
    private final FileInputStream in;
    private final FileOutputStream out;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int answeredUpTo = 0;
    private int pausedAt = 0;
    /** Fault bits of the status reply, 0 when ready. */
    public volatile int status = 0;
    public volatile String model = "STAND-IN";
    /** Battery level, '1' (low) to '5' (full). */
    public volatile char power = '4';
    public volatile byte[] uuid = "00112233-4455-6677-8899-aabbccddeeff".getBytes(StandardCharsets.US_ASCII);
    /** XOFF after this many bytes, then XON after pauseMillis; 0 never pauses. */
    public volatile int busyEvery = 0;
    public volatile long pauseMillis = 300;

    public StandInSerialPrinter(File dir, Command language) throws IOException, InterruptedException {
        this.language = language;
        this.dir = dir;
        File printerEnd = new File(dir, "printer");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + printerEnd, "pty,raw,echo=0,link=" + hostPath())
                .redirectErrorStream(true).start();
        for (int i = 0; i < 100 && !(printerEnd.exists() && new File(hostPath()).exists()); i++) {
            Thread.sleep(50);
        }
        in = new FileInputStream(printerEnd);
        out = new FileOutputStream(printerEnd);
        Thread reader = new Thread(this::serve, "stand-in serial printer");
        reader.setDaemon(true);
        reader.start();
    }

    /** The device node the SDK opens. */
    public String hostPath() {
        return new File(dir, "host").getAbsolutePath();
    }

    /** Every byte the printer was sent so far. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    private void serve() {
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                synchronized (this) {
                    received.write(buffer, 0, n);
                    answerQueries();
                }
                if (busyEvery > 0 && received.size() - pausedAt >= busyEvery) {
                    pausedAt = received.size();
                    out.write(XOFF);
                    Thread.sleep(pauseMillis);
                    out.write(XON);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the pty closed
        }
    }

    /** Answers each query, in the order sent, that is whole and not answered yet. */
    private void answerQueries() throws IOException {
        String text = new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
        while (true) {
            String first = null;
            int at = Integer.MAX_VALUE;
            for (String query : answers().keySet()) {
                int i = text.indexOf(query, answeredUpTo);
                if (i >= 0 && i < at) {
                    at = i;
                    first = query;
                }
            }
            if (first == null) {
                return;
            }
            answeredUpTo = at + first.length();
            out.write(answers().get(first));
        }
    }

    private Map<String, byte[]> answers() {
        Map<String, byte[]> answers = new LinkedHashMap<>();
        switch (language == null ? "" : language.name()) {
            case "ESC":
                answers.put("\u0010\u0004\u0002", new byte[]{(byte) (0x12 | status)});
                answers.put("\u001dIC", bytes("_" + model + "\0"));
                break;
            case "TSC":
                answers.put("\u001b!?", new byte[]{(byte) status});
                answers.put("~!T", bytes(model + "\r"));
                break;
            case "CPCL":
                answers.put("\u001bh", new byte[]{(byte) status});
                answers.put("! U1 getvar \"device.product_name\"\r\n", bytes("\"" + model + "\""));
                break;
            case "ZPL":
                answers.put("~HQES", bytes(String.format("\u0002\r\n  PRINTER STATUS\r\n   ERRORS:         %d 00000000 %08X\r\n"
                        + "   WARNINGS:       0 00000000 00000000\r\n\u0003\r\n", status == 0 ? 0 : 1, status)));
                break;
        }
        answers.put("\u0010\u0004B", new byte[]{(byte) power});
        answers.put("\u0010\u0004U", uuid);
        return answers;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() throws IOException {
        socat.destroy();
        in.close();
        out.close();
    }
}
