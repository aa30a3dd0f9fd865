package com.zalvavik.zalvavik.module.home.model;

import java.util.List;

/**
 * One page of the tag suggestions for a keyword.
 */
public class TagsResult {
    private List<TagModel> tags;

    public List<TagModel> getTags() {
        return tags;
    }
}
