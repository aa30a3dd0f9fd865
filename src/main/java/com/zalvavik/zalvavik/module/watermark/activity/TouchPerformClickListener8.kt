/*
 * Clicks the view on every touch event it receives and always consumes the event, even when the
 * view is null.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.view.MotionEvent
import android.view.View

internal class TouchPerformClickListener8 : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        v?.performClick()
        return true
    }
}
