package com.velrezo.hrcht5125.utility;

/**
 * One row of the side menu: an image resource and its text.
 */
public class ContentModel {
    private final int imageRes;
    private final String text;

    public ContentModel(int imageRes, String text) {
        this.imageRes = imageRes;
        this.text = text;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getText() {
        return text;
    }
}
