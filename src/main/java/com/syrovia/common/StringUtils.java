package com.syrovia.common;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * String helpers of the printer library.
 */
public final class StringUtils {

    /** Text of bytes [offset, offset + length), ending at the first 0 byte (names are zero-padded). */
    public static String fromBytes(byte[] bytes, int offset, int length) {
        int end = offset;
        // With no zero byte the read stops at offset + length, so an unpadded field is read whole.
        while (end < offset + length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, offset, end - offset, StandardCharsets.UTF_8);
    }

    /** Null-safe equality. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The non-empty items of a list separated by commas or semicolons; null for null text. */
    public static List<String> splitToList(String text) {
        if (text == null) {
            return null;
        }
        List<String> items = new ArrayList<>();
        // Items are trimmed and blank ones dropped, e.g. " a,,b; " gives [a, b]. Empty text gives
        // an empty list, not null.
        for (String item : text.split("[,;]")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }
}
