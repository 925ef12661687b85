package com.syrovia.common;

/**
 * Loads a native helper library. LabelCanvas draws everything in Java and this build ships no
 * native LPAPI library, so nothing is loaded.
 */
public final class NativeLibrary {

    /**
     * Does nothing, so calling it never fails for any name.
     */
    public static void load(String name) {
    }
}
