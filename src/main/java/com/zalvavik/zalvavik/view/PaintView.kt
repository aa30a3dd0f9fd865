package com.zalvavik.zalvavik.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin

/**
 * PaintView - paints the top text of watermark style 0 in one colour, bent along the upper arc of
 * a circle so that it follows the round badge. PaintViewBottom bends it along the lower arc.
 */
open class PaintView @JvmOverloads constructor(
    context: Context, color: Int, text: String?, private val isBottomLine: Boolean = false
) :
    View(context) {

    private val text = text ?: ""
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.resources.displayMetrics)
    }
    private val ascent = -paint.fontMetrics.ascent
    private val descent = paint.fontMetrics.descent
    private val pad = paint.textSize / 4

    // The text fills an arc of SWEEP degrees, so longer texts lie on a larger circle.
    private val radius = paint.measureText(this.text) / Math.toRadians(SWEEP.toDouble()).toFloat()
    private val halfSweep = Math.toRadians(SWEEP / 2.0)
    private val oval = RectF()
    private val path = Path()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = 2 * (radius + ascent + descent) * sin(halfSweep) + 2 * pad
        val height = ascent + descent + radius * (1 - cos(halfSweep)) + 2 * pad
        // Takes the whole width its holder offers, so the text is centred in it.
        setMeasuredDimension(
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) ceil(width).toInt()
            else MeasureSpec.getSize(widthMeasureSpec),
            resolveSize(ceil(height).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        if (radius <= 0f) return
        val cx = width / 2f
        path.reset()
        if (isBottomLine) {
            // Baseline on the lowest point of the circle; the letters stand towards its centre.
            val cy = height - pad - descent - radius
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
            path.addArc(oval, 90 + SWEEP / 2, -SWEEP)
        } else {
            // Baseline on the highest point of the circle; the letters stand outwards.
            val cy = pad + ascent + radius
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
            path.addArc(oval, 270 - SWEEP / 2, SWEEP)
        }
        canvas.drawTextOnPath(text, path, 0f, 0f, paint)
    }

    companion object {
        private const val SWEEP = 60f
    }
}
