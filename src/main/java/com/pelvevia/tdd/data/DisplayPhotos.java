package com.pelvevia.tdd.data;

import java.util.List;

/**
 * One group of a shop's display photos.
 */
public class DisplayPhotos {
    private List<String> photos;

    public List<String> getPhotos() {
        return photos;
    }
}
