package com.gprinter.utils;

/**
 * The printer languages.
 */
public enum Command {
    /**
     * PrinterState reads a ZPL reply as text and treats ESC, TSC and CPCL replies as one status
     * byte.
     */
    ESC,
    TSC,
    CPCL,
    ZPL
}
