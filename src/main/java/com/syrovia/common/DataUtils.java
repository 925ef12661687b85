package com.syrovia.common;

/**
 * Number helpers of the printer library.
 */
public final class DataUtils {

    /** A big-endian word from two bytes, e.g. 0x00 0xCB gives 203. */
    public static int bytesToInt(byte high, byte low) {
        // The masks stop sign extension: 0xFF 0xFF gives 65535, not -1.
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static String formatHex(int value, boolean upperCase, ArrayUtil.HexStyle style) {
        // At least two digits: 5 gives "05", 300 gives "12C".
        String hex = String.format(upperCase ? "%02X" : "%02x", value);
        return style == ArrayUtil.HexStyle.WithOx ? "0x" + hex : hex;
    }

    public static String toHex(int value) {
        return formatHex(value, true, ArrayUtil.HexStyle.WithOx);
    }
}
