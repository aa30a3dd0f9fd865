package com.zalvavik.zalvavik.view

import android.content.Context

/**
 * PaintViewBottom - paints the bottom text of watermark style 0 in one colour, along the lower arc.
 */
class PaintViewBottom(context: Context, color: Int, text: String?) : PaintView(context, color, text, true)
