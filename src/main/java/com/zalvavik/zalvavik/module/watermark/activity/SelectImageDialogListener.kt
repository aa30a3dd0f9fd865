/*
 * Starts camera capture or gallery picking for the watermark activity, and hands the chosen image
 * path to SelectImageUriProvider.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.IDialogUploadListener

class SelectImageDialogListener(val activity: WatermarkFarmasiAppActivity) :
    IDialogUploadListener {
    override fun onRemove() {

    }

    override fun onClick(isCamera: Boolean) {
        // The request code follows the same flag, so the camera and gallery sources are told
        // apart.
        GalleryCameraHandlingManager.getInstance().captureMedia(activity, isCamera,
            if (isCamera) AppConstant.REQUEST_CODE.CAPTURE_IMAGE else AppConstant.REQUEST_CODE.GALLARY_IMAGE, SelectImageUriProvider(this))
    }

}
