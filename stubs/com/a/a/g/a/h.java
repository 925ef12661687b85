/*
 * Stand-in for the obfuscated Glide's load target (com.a.a.g.a.h); callers only name the type.
 */
package com.a.a.g.a;

public interface h<R> {
}
