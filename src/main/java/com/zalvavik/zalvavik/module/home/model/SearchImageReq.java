package com.zalvavik.zalvavik.module.home.model;

import java.util.List;

/**
 * Body of the image search: the selected tags.
 */
public class SearchImageReq {
    private List<String> tagtsList;

    public List<String> getTagtsList() {
        return tagtsList;
    }

    public void setTagtsList(List<String> tagtsList) {
        this.tagtsList = tagtsList;
    }
}
