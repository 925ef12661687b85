/*
 * Stand-in for Glide's load target; callers only name the type.
 */
package com.bumptech.glide.request.target;

public interface Target<R> {
}
