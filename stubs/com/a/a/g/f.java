/*
 * Stand-in for the obfuscated Glide's request listener (com.a.a.g.f). Returning true from either method
 * means the listener handled the result, and the image view is left alone.
 */
package com.a.a.g;

import com.a.a.c.a_2;
import com.a.a.c.b.p;
import com.a.a.g.a.h;

public interface f<R> {

    boolean onLoadFailed(p e, Object model, h<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, Object model, h<R> target, a_2 dataSource, boolean isFirstResource);
}
