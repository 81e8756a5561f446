/*
 * The pixel width and height of an image for ZPL printing.
 */
package com.gprinter.zb;

public interface ZebraImageI {
    int getWidth();

    int getHeight();
}
