package com.solsatra.android2d.iap.wrapper;

/**
 * The picture of a shop item, given by its URL.
 */
public class Image {
    private String url;

    public Image(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
