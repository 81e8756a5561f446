package com.gprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GpUtils {
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * A copy in grey levels, alpha kept; a transparent pixel counts as white.
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Blends the grey toward white as alpha falls. Black at alpha 128 gives 255 - 255 *
            // 128 / 255 = 127; alpha 0 gives 255 whatever the colour.
            int level = 255 - (255 - gray(p)) * Color.alpha(p) / 255;
            pixels[i] = Color.rgb(level, level, level);
        }
        Bitmap gray = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        gray.setPixels(pixels, 0, width, 0, 0, width, height);
        return gray;
    }

    /**
     * The colour's grey level, 0 (black) to 255 (white); alpha is not looked at.
     */
    static int gray(int color) {
        // The weights 30, 59 and 11 add to 100, so white stays 255 and the result never leaves 0
        // to 255.
        return (Color.red(color) * 30 + Color.green(color) * 59 + Color.blue(color) * 11) / 100;
    }
}
