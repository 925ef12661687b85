/*
 * Stand-in for the obfuscated Glide's request options (com.a.a.g.g): centre or circle crop, placeholder and
 * error resources.
 */
package com.a.a.g;

public class g {

    private boolean centerCrop;
    private boolean circleCrop;
    private int placeholder;
    private int error;

    /** Centre crop: the ImageView scales the image to fill it. */
    public g e() {
        centerCrop = true;
        return this;
    }

    /** Circle crop: the image is cut to the largest centred circle. */
    public g h() {
        circleCrop = true;
        return this;
    }

    /** Placeholder resource, shown while loading and on failure when no error resource is set. */
    public g a(int resId) {
        placeholder = resId;
        return this;
    }

    /** Error resource, shown when the load fails. */
    public g b(int resId) {
        error = resId;
        return this;
    }

    /** Read by the request builder. */
    public boolean isCenterCrop() {
        return centerCrop;
    }

    /** Read by the request builder. */
    public boolean isCircleCrop() {
        return circleCrop;
    }

    /** Read by the request builder. */
    public int placeholderId() {
        return placeholder;
    }

    /** Read by the request builder. */
    public int errorId() {
        return error;
    }
}
