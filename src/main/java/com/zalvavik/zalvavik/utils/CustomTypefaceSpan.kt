package com.zalvavik.zalvavik.utils

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * Draws its range with the given typeface, e.g. one loaded from assets.
 */
class CustomTypefaceSpan(family: String, private val newTypeface: Typeface) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        ds.typeface = newTypeface
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.typeface = newTypeface
    }
}
