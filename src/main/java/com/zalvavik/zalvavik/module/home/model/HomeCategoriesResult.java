package com.zalvavik.zalvavik.module.home.model;

import java.util.List;

/**
 * Payload of the home list (list and newRelease), the category list (categoryList) and a
 * category's images (images); each call fills only its own fields.
 */
public class HomeCategoriesResult {
    private List<ImageModel> list;
    private ImageModel newRelease;
    private List<ImageModel> categoryList;
    private List<ImageModel> images;

    public List<ImageModel> getList() {
        return list;
    }

    public ImageModel getNewRelease() {
        return newRelease;
    }

    public List<ImageModel> getCategoryList() {
        return categoryList;
    }

    public List<ImageModel> getImages() {
        return images;
    }
}
