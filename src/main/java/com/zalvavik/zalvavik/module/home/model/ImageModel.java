package com.zalvavik.zalvavik.module.home.model;

/**
 * A category, an image or the new release, as the backend lists them. accessTo 2 marks pro-only
 * content, 1 free.
 */
public class ImageModel {
    private String id;
    private String name;
    private String image;
    private String image_thumbnail;
    private Integer accessTo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImage_thumbnail() {
        return image_thumbnail;
    }

    public Integer getAccessTo() {
        return accessTo;
    }
}
