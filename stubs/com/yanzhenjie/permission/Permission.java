/*
 * Stand-in for AndPermission's permission names and their groups.
 */
package com.yanzhenjie.permission;

import android.Manifest;

public final class Permission {

    private Permission() {
    }

    /** Permission groups. */
    public static final class Group {

        private Group() {
        }

        /** Camera. */
        public static final String[] CAMERA = {Manifest.permission.CAMERA};

        /** Location, fine and coarse. */
        public static final String[] LOCATION = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };

        /** Storage, read and write external. */
        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
    }
}
