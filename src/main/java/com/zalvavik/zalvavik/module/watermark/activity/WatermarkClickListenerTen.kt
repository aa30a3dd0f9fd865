/*
 * Provides one shared click listener whose onClick ignores every view.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.view.View

object WatermarkClickListenerTen : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
