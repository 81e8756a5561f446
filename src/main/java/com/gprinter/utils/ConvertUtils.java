/*
 * Renders bytes as uppercase hex, two digits each, so {0x0A, 0xFF} gives "0AFF".
 */
package com.gprinter.utils;

public class ConvertUtils {
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
