package com.pelvevia.tdd.data;

import java.io.Serializable;

/**
 * Product shown in an order.
 */
public class ProductInfo implements Serializable {
    private String images;
    private String name;
    private String spec;

    public String getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public String getSpec() {
        return spec;
    }
}
