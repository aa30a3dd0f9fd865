package com.zalvavik.zalvavik.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * CustomFrameLayout - the frame that holds a watermark. Taps go on to the texts inside it; a drag
 * or a second finger is taken from them, so the frame's own touch listener (MultiTouchListener)
 * moves, scales and turns the whole watermark wherever the gesture starts.
 */
class CustomFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_POINTER_DOWN -> return true
            MotionEvent.ACTION_MOVE -> return abs(ev.x - downX) > touchSlop || abs(ev.y - downY) > touchSlop
        }
        return false
    }
}
