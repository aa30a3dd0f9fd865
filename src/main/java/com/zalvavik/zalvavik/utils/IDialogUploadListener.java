package com.zalvavik.zalvavik.utils;

import android.graphics.Bitmap;

/**
 * Answers of the camera / gallery chooser (DialogUtils.openDialogCameraGallary). Each listener
 * overrides only what it needs.
 */
public interface IDialogUploadListener {

    /**
     * isCamera is true for the camera, false for the gallery.
     */
    default void onClick(boolean isCamera) {
    }

    default void onRemove() {
    }

    default void onImageSelected(Bitmap bitmap) {
    }
}
