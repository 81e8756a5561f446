/*
 * Checks the exact bytes that ZPLCommand builds: a whole label with Chinese text, clamping of
 * barcode heights, Codabar start and stop characters, and images sent as hex rows. The command
 * buffer is a Vector of bytes, so it is turned into an array and decoded as GB18030 before the
 * text is compared.
 */
package com.gprinter.command;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.gprinter.utils.SDKUtils;
import com.gprinter.zb.ZebraImageInternal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class ZPLCommandTest {
    /**
     * The expected label is encoded with GB18030, so the Chinese text must match byte for byte.
     */
    private static final Charset GB18030 = Charset.forName("GB18030");
    /**
     * JUnit makes a new instance for each test, so text() sees only the commands of the test that
     * is running.
     */
    private final ZPLCommand command = new ZPLCommand();

    private String text() {
        return new String(SDKUtils.convertVectorByteToBytes(command.getCommand()), GB18030);
    }

    @Test
    public void labelWithChineseTextBarcodeAndBox() {
        command.addStart();
        command.addFont(10, 10, "价格 12.50");
        command.addCode128(ZPLCommand.Rotation.ROTATION_0, 100, ZPLCommand.CodeMark.Mark_Y,
                ZPLCommand.CodeMark.Mark_N, ZPLCommand.CodeMark.Mark_N, ZPLCommand.Code128Mode.N);
        command.addFont(10, 60, "123456");
        command.addBox(5, 5, 300, 200, 2);
        command.addEnd();
        // The expected text keeps the case each method writes, ^Fo from addFont and ^FO from
        // addBox, and addCode128 is followed by no line break.
        String label = "^XA\r\n^Fo10,10^FD价格 12.50^FS\r\n^BCN,100,Y,N,N,N^Fo10,60^FD123456^FS\r\n"
                + "^FO5,5^GB300,200,2^FS\r\n^XZ\r\n";
        assertArrayEquals(label.getBytes(GB18030), SDKUtils.convertVectorByteToBytes(command.getCommand()));
    }

    @Test
    public void barcodeHeightIsClamped() {
        // 20000 comes out as 9999 and 0 comes out as 1, so the height is held to 1..9999; with no
        // start or end, the two commands run together.
        command.addCode128(ZPLCommand.Rotation.ROTATION_0, 20000, ZPLCommand.CodeMark.Mark_N,
                ZPLCommand.CodeMark.Mark_N, ZPLCommand.CodeMark.Mark_N, ZPLCommand.Code128Mode.N);
        command.addCode128(ZPLCommand.Rotation.ROTATION_0, 0, ZPLCommand.CodeMark.Mark_N,
                ZPLCommand.CodeMark.Mark_N, ZPLCommand.CodeMark.Mark_N, ZPLCommand.Code128Mode.N);
        assertEquals("^BCN,9999,N,N,N,N^BCN,1,N,N,N,N", text());
    }

    @Test
    public void codabarStartAndStopCharacters() {
        // The arguments come out in call order, and T and C are written as the start and stop
        // characters.
        command.addCodabar(ZPLCommand.Rotation.ROTATION_0, ZPLCommand.CodeMark.Mark_N, 50, ZPLCommand.CodeMark.Mark_Y,
                ZPLCommand.CodeMark.Mark_N, ZPLCommand.StartCharacter.T, ZPLCommand.StartCharacter.C);
        assertEquals("^BKN,N,50,Y,N,T,C", text());
    }

    /** 10 x 2: row 0 black at x 0 and 9, the rest white. */
    private static Bitmap image() {
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 0, Color.BLACK);
        return bitmap;
    }

    @Test
    public void printImageSendsBlackDotsAsSetBitsInHex() {
        // Not inside a format, so printImage wraps the graphic in ^XA and ^XZ; ^GFA gives the
        // total bytes twice and then the bytes per row.
        command.printImage(new ZebraImageInternal(image()), 0, 0, 10, 2, false);
        // 2 bytes a row, 4 in all; row 0: 1000 0000, 0100 0000 (padding clear); row 1 white
        assertEquals("^XA^FO0,0^GFA,4,4,2,80400000^XZ", text());
        ZPLCommand inFormat = new ZPLCommand();
        // With the in-format flag set, the wrapper is left off and the ^FO origin takes the given
        // 5,6.
        inFormat.printImage(new ZebraImageInternal(image()), 5, 6, 10, 2, true);
        assertEquals("^FO5,6^GFA,4,4,2,80400000",
                new String(SDKUtils.convertVectorByteToBytes(inFormat.getCommand()), GB18030));
    }

    @Test
    public void downloadBitmapSendsItsRowsAsHex() {
        Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(15, 1, Color.BLACK);
        // A width of 16 pixels is 2 bytes a row, so 2 rows make 4 bytes: (0,0) sets the top bit of
        // byte 0 and (15,1) sets the low bit of byte 3.
        command.addDownloadBitmap(bitmap, "R:LOGO.GRF", 16);
        assertEquals("~DGR:LOGO.GRF,4,2,80000001\r\n", text());
        // A null bitmap and then a recycled one add nothing, so the text still holds only the
        // first download.
        command.addDownloadBitmap(null, "R:LOGO.GRF", 16);
        bitmap.recycle();
        command.addDownloadBitmap(bitmap, "R:LOGO.GRF", 16);
        assertEquals("~DGR:LOGO.GRF,4,2,80000001\r\n", text());
    }
}
