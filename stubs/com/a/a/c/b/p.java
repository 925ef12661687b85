/*
 * Stand-in for the obfuscated Glide's load exception (com.a.a.c.b.p).
 */
package com.a.a.c.b;

public class p extends Exception {

    public p(String message, Throwable cause) {
        super(message, cause);
    }
}
