package com.zalvavik.zalvavik.module.watermark.activity

import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.IDialogUploadListener

class SelectImageDialogListener(val activity: WatermarkFarmasiAppActivity) :
    IDialogUploadListener {
    override fun onRemove() {

    }

    /**
     * Camera picks pass code 0 and gallery picks 1; the picked file comes back through
     * SelectImageUriProvider.
     */
    override fun onClick(isCamera: Boolean) {
        GalleryCameraHandlingManager.getInstance().captureMedia(activity as BaseActivity, isCamera,
            if (isCamera) 0 else 1, SelectImageUriProvider(this))
    }

}
