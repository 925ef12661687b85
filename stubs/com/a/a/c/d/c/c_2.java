/*
 * Stand-in for the obfuscated Glide's drawable transition options (com.a.a.c.d.c.c_2); the cross-fade it
 * asks for is not played.
 */
package com.a.a.c.d.c;

public class c_2 {

    private c_2() {
    }

    /** Cross-fade transition. */
    public static c_2 c() {
        return new c_2();
    }
}
