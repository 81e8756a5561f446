package com.gprinter.utils;

import java.nio.charset.StandardCharsets;

/**
 * Turns a printer's status reply into an int: 0 when it is ready, else the fault bits of that
 * language's reply. Never -1, which SerialPort keeps for "no answer".
 */
public class PrinterState {
    /** ESC/POS DLE EOT 2 reply: bits 1 and 4 are always set, the others are faults. */
    private static final int ESC_FIXED_BITS = 0x12;

    public static int resolveData(byte[] data, Command command) {
        switch (command) {
            case ESC:
                // Clears the fixed bits 1 and 4 and bit 7, leaving only faults. A ready reply 0x12
                // gives 0; 0x16 gives 0x04.
                return data[0] & 0xFF & ~ESC_FIXED_BITS & 0x7F;
            case ZPL:
                return resolveZplErrors(new String(data, StandardCharsets.US_ASCII));
            default:
                // TSPL ESC ! ? and CPCL ESC h: one status byte, 0 when ready
                return data[0] & 0xFF;
        }
    }

    /**
     * ~HQES answers "ERRORS: flag group2 group1": flag 0 means none, else group1's bits in hex.
     */
    private static int resolveZplErrors(String reply) {
        // A reply without the ERRORS: label counts as ready.
        int at = reply.indexOf("ERRORS:");
        if (at < 0) {
            return 0;
        }
        // The fields after the label are split on any run of whitespace.
        String[] fields = reply.substring(at + "ERRORS:".length()).trim().split("\\s+");
        if (fields[0].equals("0")) {
            return 0;
        }
        // Masked to 31 bits so the result is never negative, and at least 1 so a fault whose
        // group1 is zero never reads as ready.
        return Math.max(1, (int) (Long.parseLong(fields[2], 16) & 0x7FFFFFFF));
    }
}
