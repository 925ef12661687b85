package com.pelvevia.tdd.data;

/**
 * One banner: its image and the page it links to.
 */
public class BannerData {
    private String imageUrl;
    private String link;
    private String title;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
