/*
 * Stand-in for Glide's data source: where a loaded resource came from.
 */
package com.bumptech.glide.load;

public enum DataSource {
    /**
     * Glide also has three cache sources; this stub has none of them.
     */
    LOCAL, REMOTE
}
