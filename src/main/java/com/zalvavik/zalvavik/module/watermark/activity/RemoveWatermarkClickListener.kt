/*
 * Closes the given dialog on click and does nothing else.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.view.View

class RemoveWatermarkClickListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(p0: View?) {
        dialog.dismiss()
    }
}
