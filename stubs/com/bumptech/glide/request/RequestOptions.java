/*
 * Stand-in for Glide's request options: centre or circle crop, placeholder and
 * error resources.
 */
package com.bumptech.glide.request;

public class RequestOptions {

    private boolean centerCrop;
    private boolean circleCrop;
    private int placeholder;
    private int error;

    /** Centre crop: the ImageView scales the image to fill it. */
    public RequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }

    /** Circle crop: the image is cut to the largest centred circle. */
    public RequestOptions circleCrop() {
        // Both crop flags can be true here, whereas in Glide a later crop replaces an earlier one.
        circleCrop = true;
        return this;
    }

    /** Placeholder resource, shown while loading and on failure when no error resource is set. */
    public RequestOptions placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    /** Error resource, shown when the load fails. */
    public RequestOptions error(int resId) {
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
