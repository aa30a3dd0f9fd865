/*
 * Forwards every touch event on a view to that view's click handling.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.view.MotionEvent
import android.view.View

class WatermarkTouchListenerOne : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        // A null view is skipped, and every event is still reported as consumed.
        view?.performClick()
        return true
    }

}
