package com.syrovia.common;

/**
 * A mutable int passed by reference, e.g. a read position that a reader advances.
 */
public final class IntHolder {
    public int value;

    public IntHolder() {
    }

    public IntHolder(int value) {
        this.value = value;
    }

    /** Two hex digits of the unsigned byte, e.g. 0x1F gives "1F" (upper case) or "1f". */
    public static String toHexString(byte b, boolean upperCase) {
        // Masking with 0xFF turns a negative byte into 0..255, e.g. -1 gives "FF" and never
        // "FFFFFFFF".
        return String.format(upperCase ? "%02X" : "%02x", b & 0xFF);
    }
}
