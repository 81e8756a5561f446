/*
 * Byte-array helpers that copy a slice, unbox a Vector of Bytes into an array, and split an array
 * into fixed-size chunks built from those slices.
 */
package com.gprinter.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class SDKUtils {
    public static byte[] subBytes(byte[] src, int start, int len) {
        return Arrays.copyOfRange(src, start, start + len);
    }

    public static byte[] convertVectorByteToBytes(Vector<Byte> data) {
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        return bytes;
    }

    /**
     * Chunks of size bytes, the last one shorter; empty data gives no chunk.
     */
    public static List<byte[]> getListByteArray(byte[] data, int size) {
        List<byte[]> list = new ArrayList<>();
        // Example: 10 bytes with size 4 give chunks of 4, 4 and 2 bytes; the min keeps the last
        // slice inside the array.
        for (int start = 0; start < data.length; start += size) {
            list.add(subBytes(data, start, Math.min(size, data.length - start)));
        }
        return list;
    }
}
