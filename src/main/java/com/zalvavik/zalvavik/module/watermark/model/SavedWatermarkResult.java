package com.zalvavik.zalvavik.module.watermark.model;

/**
 * A watermark the user saved: the full image shown on the photo and its thumbnail for the list.
 */
public class SavedWatermarkResult {
    private String id;
    private String image;
    private String imageThumbnail;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImageThumbnail() {
        return imageThumbnail;
    }
}
