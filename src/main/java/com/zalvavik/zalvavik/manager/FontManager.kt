/*
 * Caches typefaces by font file name, so each asset under fonts/ is read once per process.
 */
package com.zalvavik.zalvavik.manager

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

/**
 * Fonts live in assets/fonts; each is loaded once.
 */
object FontManager {

    private val typefaces = HashMap<String, Typeface>()

    fun setTypeFace(context: Context, textView: TextView, fontName: String) {
        textView.typeface = typefaces.getOrPut(fontName) {
            // A missing asset throws here, and nothing is cached for that name.
            Typeface.createFromAsset(context.assets, "fonts/$fontName")
        }
    }
}
