package com.pelvevia.tdd.data;

/**
 * A shop tag that can be chosen.
 */
public class TagData {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
