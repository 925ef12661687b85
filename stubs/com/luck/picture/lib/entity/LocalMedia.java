/*
 * Stand-in for PictureSelector's com.luck.picture.lib.entity.LocalMedia: one chosen file, by path.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;

    /** A chosen file at the given path (made by PictureSelector.obtainMultipleResult). */
    public LocalMedia(String path) {
        this.path = path;
    }

    /** The file's path. */
    public String getPath() {
        return path;
    }
}
