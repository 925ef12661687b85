package com.syrovia.common;

/**
 * Byte-array helpers of the printer library. Ranges are given as [from, to), an end index, not a
 * length.
 */
public final class ArrayUtil {

    public enum HexStyle {
        WithOx,
    }

    /** Copies src[srcFrom, srcTo) into dst at dstOff. */
    public static void copy(byte[] dst, int dstOff, byte[] src, int srcFrom, int srcTo) {
        // The count is srcTo - srcFrom: copy(dst, 4, src, 2, 6) copies src[2..5] into dst[4..7].
        System.arraycopy(src, srcFrom, dst, dstOff, srcTo - srcFrom);
    }

    public static void copy(byte[] dst, int dstOff, byte[] src) {
        copy(dst, dstOff, src, 0, src.length);
    }

    public static String toHexString(byte[] bytes, HexStyle style) {
        return toHexString(bytes, 0, bytes.length, style);
    }

    /** Bytes [from, to) as space-separated hex, e.g. "0x1F 0x77". */
    public static String toHexString(byte[] bytes, int from, int to, HexStyle style) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            // & 0xFF keeps negative bytes at two digits: (byte) -1 prints "0xFF", not
            // "0xFFFFFFFF".
            sb.append(i > from ? " " : "").append(DataUtils.formatHex(bytes[i] & 0xFF, true, style));
        }
        return sb.toString();
    }
}
