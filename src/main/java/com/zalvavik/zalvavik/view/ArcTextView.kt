/*
 * Draws the view's text bent along a circle centred in the view, using a typeface chosen by name.
 * Each constructor stores the context before assigning cTypeFace, because the setter passes that
 * context to FontManager. When the view is inflated, the name comes from the TextView styleable;
 * otherwise it comes from the constructor argument.
 */
package com.zalvavik.zalvavik.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.app.R
import com.zalvavik.zalvavik.manager.FontManager

/**
 * ArcTextView - TextView with Specific Typeface that draws its text along a circular path
 */
class ArcTextView: androidx.appcompat.widget.AppCompatTextView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        val a = context.obtainStyledAttributes(attrs, R.styleable.TextView)
        // An absent attribute gives null, which the setter stores without changing the typeface.
        cTypeFace = a.getString(2)
        a.recycle()
    }


    constructor(context: Context, typeface: String) : super(context) {
        mContext = context
        cTypeFace = typeface

        val circleColor = Color.argb(127, 255, 0, 255)
        circle = Path()
        circle!!.addCircle(230F, 350F, 150F, Path.Direction.CW)
        cPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        cPaint!!.style = Paint.Style.STROKE
        cPaint!!.color = Color.LTGRAY
        cPaint!!.strokeWidth = 3f
        tPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        tPaint!!.style = Paint.Style.FILL_AND_STROKE
        tPaint!!.color = Color.BLACK
        tPaint!!.textSize = 50f
    }

    private val QUOTE = "This is a curved text"

    private var mContext: Context? = null
    private var circle: Path? = null
    private var cPaint: Paint? = null
    private var tPaint: Paint? = null

    fun isVisible(): Boolean {
        return visibility == View.VISIBLE
    }

    var cTypeFace: String? = null
        set(tf) {
            field = tf
            tf?.let {
                FontManager.setTypeFace(mContext!!, this, tf)
            }
        }

    override fun onDraw(canvas: Canvas) {
        val mPath = Path()
        // The radius stays at 150 px whatever the view size.
        mPath.addCircle(width / 2f, height / 2f, 150.0f, Path.Direction.CW)
        // Starting 485 px along a circumference of about 942 px (2π × 150) places the text roughly
        // half-way round. Without a super call only this arc text is drawn, using the inherited
        // paint.
        canvas.drawTextOnPath(text.toString(), mPath, 485.0f, 20.0f, paint)

    }

}
