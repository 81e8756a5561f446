package com.gprinter.zb;

/**
 * ZPL text as the printer reads it.
 */
public class ZPLUtilities {
    public static final char FORMAT_PREFIX = '^';
    public static final char CONTROL_PREFIX = '~';

    /**
     * The command with the SDK's internal prefix and delimiter characters. They are ZPL's default
     * ^, ~ and , that the printer reads, so ZPL text comes back as it is.
     */
    public static String replaceAllWithInternalCharacters(String command) {
        return command;
    }

    /**
     * The command with the format prefix in front, unless it has a prefix already.
     */
    public static String decorateWithFormatPrefix(String command) {
        // Empty text has no first character, and 0 matches neither prefix, so it gets ^.
        char first = command.isEmpty() ? 0 : command.charAt(0);
        // Control commands keep their own prefix: "XA" gives "^XA", while "~HS" is returned
        // unchanged.
        return first == FORMAT_PREFIX || first == CONTROL_PREFIX ? command : FORMAT_PREFIX + command;
    }
}
