/*
 * A text view whose typeface is set by name, either from the TextView styleable when inflated from
 * XML or from a constructor argument. Each constructor stores the context before assigning
 * cTypeFace, because the setter passes that context to FontManager.
 */
package com.zalvavik.zalvavik.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.app.R
import com.zalvavik.zalvavik.manager.FontManager

/**
 * CustomTextView - Custom TextView with Specific Typeface
 */
class CustomTextView : androidx.appcompat.widget.AppCompatTextView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        val a = context.obtainStyledAttributes(attrs, R.styleable.TextView)
        cTypeFace = a.getString(2)
        a.recycle()
    }


    constructor(context: Context, typeface: String) : super(context) {
        mContext = context
        cTypeFace = typeface
    }

    private var mContext: Context? = null

    fun isVisible(): Boolean {
        // Returns false for both INVISIBLE and GONE.
        return visibility == View.VISIBLE
    }

    var cTypeFace: String? = null
        set(tf) {
            field = tf
            tf?.let {
                FontManager.setTypeFace(mContext!!, this, tf)
            }
        }
}
