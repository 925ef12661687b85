package com.syrovia.common;

public final class BitUtils {

    /** Set bits of the byte, e.g. 0xF0 gives 4. */
    public static int countBits(byte b) {
        // & 0xFF counts only the byte's 8 bits: (byte) 0x80 gives 1, not 25.
        return Integer.bitCount(b & 0xFF);
    }
}
