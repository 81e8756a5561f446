package com.gprinter.zb;

import android.graphics.Bitmap;

/**
 * An image for ZPLCommand.printImage, made from a Bitmap.
 */
public class ZebraImageInternal implements ZebraImageI {
    private Bitmap bitmap;

    public ZebraImageInternal(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    /**
     * Row y's pixels as RGB ints; a row below the image is blank.
     */
    public int[] getRow(int y) {
        int[] row = new int[getWidth()];
        // A row past the height comes back as all zeros.
        if (y < getHeight()) {
            bitmap.getPixels(row, 0, row.length, 0, y, row.length, 1);
        }
        return row;
    }

    public void scaleImage(int width, int height) {
        // Replaces the bitmap, so later getWidth, getHeight and getRow calls use the new size. The
        // old bitmap is not recycled here.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
