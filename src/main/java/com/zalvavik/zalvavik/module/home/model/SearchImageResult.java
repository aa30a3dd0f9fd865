package com.zalvavik.zalvavik.module.home.model;

import java.util.List;

/**
 * One page of the images that carry every searched tag.
 */
public class SearchImageResult {
    private List<ImageModel> images;

    public List<ImageModel> getImages() {
        return images;
    }
}
