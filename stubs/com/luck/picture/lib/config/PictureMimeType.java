/*
 * Stand-in for PictureSelector's com.luck.picture.lib.config.PictureMimeType: the image media type.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** The media type for images. */
    public static int ofImage() {
        return 1;
    }
}
