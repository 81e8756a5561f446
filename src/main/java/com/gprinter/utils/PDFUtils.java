package com.gprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

public class PDFUtils {
    /**
     * One white-backed bitmap per page, width pixels wide; null when the file can't be read.
     */
    public static Bitmap[] PDFToBitmap(File pdfFile, int width) {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            // A document with no pages gives an empty array, not null.
            Bitmap[] bitmaps = new Bitmap[renderer.getPageCount()];
            for (int i = 0; i < bitmaps.length; i++) {
                // A PdfRenderer allows one open page at a time, so each page is closed by its try
                // before the next opens.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Keeps the page's aspect ratio, multiplying before dividing so precision is
                    // lost only once. A 100 x 100 pt page at width 64 is 64 dots high.
                    int height = page.getHeight() * width / page.getWidth();
                    bitmaps[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // The renderer draws only the page content, so without the white fill the
                    // unpainted areas would stay transparent.
                    bitmaps[i].eraseColor(Color.WHITE);
                    page.render(bitmaps[i], null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                }
            }
            return bitmaps;
        } catch (Exception e) {
            LogUtils.e("PDFToBitmap: " + e);
            return null;
        }
    }

    /**
     * ESC/POS raster image: GS v 0, mode 0, width in bytes and height in dots (low byte first),
     * then the rows, dark dots as set bits.
     */
    public static byte[] drawEscPDF(Bitmap bitmap) {
        // Rows are padded to whole bytes: 10 dots take 2 bytes, 64 dots take 8.
        int rowBytes = (bitmap.getWidth() + 7) / 8;
        int height = bitmap.getHeight();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For a 64 x 64 image the header is 1D 76 30 00 08 00 40 00.
        out.write(new byte[]{0x1D, 0x76, 0x30, 0x00, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8)}, 0, 8);
        // true selects set bits for dark dots, which is the polarity this header expects.
        out.writeBytes(BitmapUtils.getCompressedBinaryzationBytes(bitmap, true));
        return out.toByteArray();
    }

    /**
     * TSPL "BITMAP 0,0,width in bytes,height,0," then the rows, in which a clear bit prints.
     */
    public static byte[] drawTscPDF(Bitmap bitmap) {
        return tscBitmap(bitmap, 0, BitmapUtils.getCompressedBinaryzationBytes(bitmap, false));
    }

    /**
     * The same image, zlib-compressed: "BITMAP 0,0,width in bytes,height,3,compressed length,"
     * then the compressed rows.
     */
    public static byte[] drawTscPDFLib(Bitmap bitmap) {
        Deflater deflater = new Deflater();
        deflater.setInput(BitmapUtils.getCompressedBinaryzationBytes(bitmap, false));
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // A large image can fill the buffer many times, so deflate is drained until finished()
        // reports the end.
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        // end() frees the native zlib memory at once rather than when the object is collected.
        deflater.end();
        // The length field counts compressed bytes and is written before them, ending in its own
        // comma.
        return tscBitmap(bitmap, 3, (compressed.size() + ",").getBytes(StandardCharsets.US_ASCII), compressed.toByteArray());
    }

    private static byte[] tscBitmap(Bitmap bitmap, int mode, byte[]... data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(("BITMAP 0,0," + (bitmap.getWidth() + 7) / 8 + "," + bitmap.getHeight() + "," + mode + ",").getBytes(StandardCharsets.US_ASCII));
        // Parts are written in the order given, so callers pass the length field before the data.
        for (byte[] part : data) {
            out.writeBytes(part);
        }
        out.writeBytes("\r\n".getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }
}
