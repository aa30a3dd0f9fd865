package com.zalvavik.zalvavik.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import java.lang.ref.WeakReference

/**
 * ZoomView - the zoom area over the photo that holds the watermark frame. setZoom puts it and the
 * frame in it back to their default scale, turn and place.
 */
class ZoomView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        current = WeakReference(this)
    }

    companion object {
        // The zoom area of the editor built last; one editor shows at a time.
        private var current: WeakReference<ZoomView>? = null

        @JvmStatic
        fun setZoom() {
            val zoomView = current?.get() ?: return
            reset(zoomView)
            for (i in 0 until zoomView.childCount) {
                reset(zoomView.getChildAt(i))
            }
        }

        private fun reset(view: View) {
            view.scaleX = 1f
            view.scaleY = 1f
            view.rotation = 0f
            view.translationX = 0f
            view.translationY = 0f
        }
    }
}
