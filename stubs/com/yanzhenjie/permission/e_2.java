/*
 * Stand-in for AndPermission's permission names, under the obfuscated names the app calls
 * (com.yanzhenjie.permission.e_2 and its group holder e_2.a_2).
 */
package com.yanzhenjie.permission;

import android.Manifest;

public final class e_2 {

    private e_2() {
    }

    /** Permission groups. */
    public static final class a_2 {

        private a_2() {
        }

        /** Camera. */
        public static final String[] b = {Manifest.permission.CAMERA};

        /** Location, fine and coarse. */
        public static final String[] d = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };

        /** Storage, read and write external. */
        public static final String[] i = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
    }
}
