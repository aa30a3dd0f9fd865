package com.zalvavik.zalvavik.view

import android.content.Context
import android.util.AttributeSet
import com.app.R
import com.zalvavik.zalvavik.manager.FontManager

/**
 * CustomEditText - Custom EditText with Specific Typeface
 */
class CustomEditText(context: Context, attrs: AttributeSet) : androidx.appcompat.widget.AppCompatEditText(context, attrs) {

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TextView)
        // Index 2 of the TextView styleable is the font name, as in CustomTextView.
        setCTypeFace(a.getString(2))
        a.recycle()
    }

    /**
     * Sets the font file of that name; a null name keeps the current typeface.
     */
    fun setCTypeFace(tf: String?) {
        tf?.let {
            FontManager.setTypeFace(context, this, it)
        }
    }
}
