package com.zalvavik.zalvavik.utils.multitouch

import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.min

/**
 * MultiTouchListener - one finger drags the view it is set on, two fingers also pinch-scale and
 * turn it. Finger positions are taken in the parent's coordinates, which the view's own
 * translation, scale and rotation leave unchanged.
 */
class MultiTouchListener : View.OnTouchListener {

    // The fingers of the last event (x0, y0 and, with two fingers, x1, y1); null until the next
    // move gives a new start, e.g. when a frame takes over a drag that began on its child.
    private var last: FloatArray? = null

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> last = fingers(view, event)
            MotionEvent.ACTION_MOVE -> {
                val now = fingers(view, event)
                val before = last
                if (before != null && before.size == now.size) {
                    if (now.size == 2) {
                        view.translationX += now[0] - before[0]
                        view.translationY += now[1] - before[1]
                    } else {
                        view.translationX += (now[0] + now[2] - before[0] - before[2]) / 2
                        view.translationY += (now[1] + now[3] - before[1] - before[3]) / 2
                        val spanBefore = hypot(before[2] - before[0], before[3] - before[1])
                        if (spanBefore > 0f) {
                            val factor = hypot(now[2] - now[0], now[3] - now[1]) / spanBefore
                            view.scaleX *= factor
                            view.scaleY *= factor
                        }
                        val angle = atan2(now[3] - now[1], now[2] - now[0]) - atan2(before[3] - before[1], before[2] - before[0])
                        view.rotation += Math.toDegrees(angle.toDouble()).toFloat()
                    }
                }
                last = now
            }
            // The lifting finger is still in a POINTER_UP event, so the next move starts afresh.
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> last = null
        }
        return true
    }

    private fun fingers(view: View, event: MotionEvent): FloatArray {
        val count = min(event.pointerCount, 2)
        val points = FloatArray(count * 2)
        for (i in 0 until count) {
            points[2 * i] = event.getX(i)
            points[2 * i + 1] = event.getY(i)
        }
        view.matrix.mapPoints(points)
        return points
    }
}
