/*
 * Click listener that dismisses the dialog passed in at construction, whichever view was clicked.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.view.View

internal class DismissDialogClickListener(
    private val dialog: Dialog,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
