package com.zalvavik.zalvavik.utils

import android.net.Uri

/**
 * Receives the result of GalleryCameraHandlingManager: imagepath.toString() is the absolute path of
 * a local image file, or imagepath is null when nothing was obtained.
 */
interface ImageUriProvider {
    fun getImagePathWithUri(imagepath: Any?, uri: Uri?)
}
