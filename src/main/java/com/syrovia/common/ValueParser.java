package com.syrovia.common;

/**
 * Reads settings given as text.
 */
public final class ValueParser {

    /** "true" or "false" in any case; null or other text gives def. */
    public static boolean parseBoolean(String text, boolean def) {
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        // Any other text, such as "1" or "yes", keeps def.
        return "false".equalsIgnoreCase(text) ? false : def;
    }
}
