package com.gprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtils {
    /**
     * The bitmap as 1-bit rows of (width + 7) / 8 bytes, high bit first; padding bits are light. A
     * pixel darker than mid grey is dark; dark pixels are the set bits when darkIsSet is true
     * (ZPL, ESC/POS), the clear bits when it is false (TSPL).
     */
    public static byte[] getCompressedBinaryzationBytes(Bitmap bitmap, boolean darkIsSet) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            // Runs over the padding bits too, so that with darkIsSet false they are set, like
            // light pixels. A width of 10 gives 2 bytes per row and 6 padding bits.
            for (int x = 0; x < rowBytes * 8; x++) {
                boolean dark = false;
                if (x < width) {
                    int p = bitmap.getPixel(x, y);
                    // A pixel with alpha under 128 is light whatever its colour.
                    dark = Color.alpha(p) >= 128 && GpUtils.gray(p) < 128;
                }
                if (dark == darkIsSet) {
                    // Bit 7 of each byte is the leftmost pixel: x = 9 sets mask 0x40 in the row's
                    // second byte.
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
