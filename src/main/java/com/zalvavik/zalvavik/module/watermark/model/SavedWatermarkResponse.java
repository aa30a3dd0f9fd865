package com.zalvavik.zalvavik.module.watermark.model;

import java.util.List;

/**
 * Answer of the saved-watermark calls: a page of the list, or the message of a save or delete.
 */
public class SavedWatermarkResponse {
    private String message;
    private List<SavedWatermarkResult> watermarkList;

    public String getMessage() {
        return message;
    }

    public List<SavedWatermarkResult> getWatermarkList() {
        return watermarkList;
    }
}
