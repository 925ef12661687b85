package com.syrovia.common;

/**
 * Cleans text read from a printer.
 */
public final class TextHelper {

    /** Without leading and trailing blanks or zero bytes; null stays null. */
    public static String normalize(String text) {
        // trim removes every char up to U+0020, the zero char included.
        return text == null ? null : text.trim();
    }
}
