/*
 * Stand-in for the obfuscated Glide's data source (com.a.a.c.a_2): where a loaded resource came from.
 */
package com.a.a.c;

public enum a_2 {
    LOCAL, REMOTE
}
