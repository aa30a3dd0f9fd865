package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.view.View

/**
 * Only dismisses the dialog; no watermark is removed here.
 */
class RemoveWatermarkClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
