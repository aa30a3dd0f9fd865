package com.zalvavik.zalvavik.module.watermark.activity

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import com.app.R
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.view.CustomTextView

/**
 * Screen for picking and colouring a Farmasi watermark style. setDrawables must run before
 * wrappedDrawableUpload or wrappedDrawableRemove is read.
 */
class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {

    /**
     * -1 means no numbered style is chosen. setColor sends it, and any value outside 1 to 8, to
     * its else branch.
     */
    private var selectedWatermark: Int = -1

    private lateinit var wrappedDrawableUpload: Drawable
    lateinit var wrappedDrawableRemove: Drawable

    // Applies the colour to the text and icons of the currently selected watermark style
    private fun setColor(color: Int) {
        when {
            selectedWatermark == 1 -> {

                // If getInstance returns null this comparison is true, so style 1 is recoloured
                // unless the subscription is exactly 1.
                if (PreferenceKeeper.getInstance()?.userSubscription != 1)
                {
                findViewById<View>(R.id.include_layout_style1).findViewById<CustomTextView>(R.id.tv_style1_farmasi_text1).setTextColor(color)
                // The !! throws if the resource cannot be loaded. The tint goes on the wrapper,
                // which replaces the black icon set by setDrawables.
                val drawable = ((AppCompatResources.getDrawable(this@WatermarkFarmasiAppActivity, R.drawable.eye_lashes))!!)
                val wrappedDrawable = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(wrappedDrawable, color)
                findViewById<View>(R.id.include_layout_style1).findViewById<ImageView>(R.id.iv_style1_farmasi).
                setImageDrawable(wrappedDrawable)
                }
            }
            selectedWatermark == 2 -> {
                findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text1).setTextColor(color)
                findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text2).setTextColor(color)
                findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text3).setTextColor(color)
                val drawable = ((AppCompatResources.getDrawable(this@WatermarkFarmasiAppActivity, R.drawable.lipstick))!!)
                val wrappedDrawable = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(wrappedDrawable, color)
                findViewById<View>(R.id.include_layout_style2).findViewById<ImageView>(R.id.iv_style2_farmasi).
                setImageDrawable(wrappedDrawable)
            }
            // Styles 3, 4, 5, 6 and 8 have no icon, so only their text is recoloured.
            selectedWatermark == 3 -> {
                findViewById<View>(R.id.include_layout_style3).findViewById<CustomTextView>(R.id.tv_style3_farmasi_text1).setTextColor(color)
                findViewById<View>(R.id.include_layout_style3).findViewById<CustomTextView>(R.id.tv_style3_farmasi_text2).setTextColor(color)
            }
            selectedWatermark == 4 -> {
                findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text1).setTextColor(color)
                findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text2).setTextColor(color)
                findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text3).setTextColor(color)
            }
            selectedWatermark == 5 -> {
                findViewById<View>(R.id.include_layout_style5).findViewById<CustomTextView>(R.id.tv_style5_farmasi_text1).setTextColor(color)
                findViewById<View>(R.id.include_layout_style5).findViewById<CustomTextView>(R.id.tv_style5_farmasi_text2).setTextColor(color)
            }
            selectedWatermark == 6 -> {
                findViewById<View>(R.id.include_layout_style6).findViewById<CustomTextView>(R.id.tv_style6_farmasi_text1).setTextColor(color)
            }
            selectedWatermark == 7 -> {
                val drawable = ((AppCompatResources.getDrawable(this@WatermarkFarmasiAppActivity, R.drawable.brush))!!)
                val wrappedDrawable = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(wrappedDrawable, color)
                findViewById<View>(R.id.include_layout_style7).findViewById<ImageView>(R.id.iv_style7_farmasi).
                setImageDrawable(wrappedDrawable)
                findViewById<View>(R.id.include_layout_style7).findViewById<CustomTextView>(R.id.tv_style7_farmasi_text1).setTextColor(color)
                findViewById<View>(R.id.include_layout_style7).findViewById<CustomTextView>(R.id.tv_style7_farmasi_text2).setTextColor(color)
            }
            selectedWatermark == 8 -> {
                findViewById<View>(R.id.include_layout_style8).findViewById<CustomTextView>(R.id.tv_style8_farmasi_text1).setTextColor(color)
                findViewById<View>(R.id.include_layout_style8).findViewById<CustomTextView>(R.id.tv_style8_farmasi_text2).setTextColor(color)
            }
            else -> {

                // If getInstance returns null this check fails and the style0 text is coloured. A
                // subscription of 1 tints the free-style image instead and leaves the style0 text
                // unchanged.
                if (PreferenceKeeper.getInstance()?.userSubscription == 1)
                {
                    val drawable = ((AppCompatResources.getDrawable(this@WatermarkFarmasiAppActivity, R.drawable.farmasi_free))!!)
                    val wrappedDrawable = DrawableCompat.wrap(drawable)
                    DrawableCompat.setTint(wrappedDrawable, color)
                    findViewById<View>(R.id.include_layout_free_style1).findViewById<ImageView>(R.id.iv_free_farmasi).
                    setImageDrawable(wrappedDrawable)
                }

                else
                {
                    findViewById<View>(R.id.include_layout_style).findViewById<CustomTextView>(R.id.tv_style0_farmasi_text1).setTextColor(color)
                }
            }
        }
    }

    /**
     * Loads the toolbar and style icons and sets their first tint. Toolbar icons are white and
     * style icons black. Every !! below throws if its resource is missing.
     */
    private fun setDrawables() {

        val drawableFonts = (AppCompatResources.getDrawable(this@WatermarkFarmasiAppActivity,
            R.drawable.font))
        val drawableColor = (AppCompatResources.getDrawable(this@WatermarkFarmasiAppActivity,
            R.drawable.art_and_design))
        val drawableUpload = (AppCompatResources.getDrawable(this@WatermarkFarmasiAppActivity,
            R.drawable.upload))
        val drawableRemove = (AppCompatResources.getDrawable(this@WatermarkFarmasiAppActivity,
            R.drawable.remove_watermark))
        val drawableSave = (AppCompatResources.getDrawable(this@WatermarkFarmasiAppActivity,
            R.drawable.save_watermarks))

        val drawableOpacity = (AppCompatResources.getDrawable(this@WatermarkFarmasiAppActivity,
            R.drawable.crosshair))

        val drawable1 = (AppCompatResources.getDrawable(this@WatermarkFarmasiAppActivity,
            R.drawable.eye_lashes))

        val drawable2 = (AppCompatResources.getDrawable(this@WatermarkFarmasiAppActivity,
            R.drawable.lipstick))

        val drawable3 = (AppCompatResources.getDrawable(this@WatermarkFarmasiAppActivity,
            R.drawable.brush))

        val wrappedDrawableFonts = DrawableCompat.wrap(drawableFonts!!)
        val wrappedDrawableColor = DrawableCompat.wrap(drawableColor!!)
        // This assignment is the only initialisation shown for these lateinit fields. Reading
        // either before setDrawables runs throws UninitializedPropertyAccessException.
        wrappedDrawableUpload = DrawableCompat.wrap(drawableUpload!!)
        wrappedDrawableRemove = DrawableCompat.wrap(drawableRemove!!)
        val wrappedDrawableSave = DrawableCompat.wrap(drawableSave!!)

        val wrappedDrawableOpacity = DrawableCompat.wrap(drawableOpacity!!)

        val wrappedDrawable1 = DrawableCompat.wrap(drawable1!!)

        val wrappedDrawable2 = DrawableCompat.wrap(drawable2!!)

        val wrappedDrawable3 = DrawableCompat.wrap(drawable3!!)

        // The tints are set on the wrapped drawables, and those wrappers are what the views
        // receive below.
        DrawableCompat.setTint(wrappedDrawableFonts, Color.WHITE)
        DrawableCompat.setTint(wrappedDrawableColor, Color.WHITE)
        DrawableCompat.setTint(wrappedDrawableUpload, Color.WHITE)
        DrawableCompat.setTint(wrappedDrawableRemove, Color.WHITE)
        DrawableCompat.setTint(wrappedDrawableSave, Color.WHITE)


        DrawableCompat.setTint(wrappedDrawableOpacity, Color.WHITE)
        DrawableCompat.setTint(wrappedDrawable1, Color.BLACK)
        DrawableCompat.setTint(wrappedDrawable2, Color.BLACK)
        DrawableCompat.setTint(wrappedDrawable3, Color.BLACK)

        findViewById<ImageView>(R.id.iv_saved_watermarks).setImageDrawable(wrappedDrawableSave)
        findViewById<ImageView>(R.id.iv_font).setImageDrawable(wrappedDrawableFonts)
        findViewById<ImageView>(R.id.iv_art).setImageDrawable(wrappedDrawableColor)
        findViewById<ImageView>(R.id.iv_upload).setImageDrawable(wrappedDrawableOpacity)
        findViewById<ImageView>(R.id.iv_remove).setImageDrawable(wrappedDrawableRemove)

        // Only styles 1, 2 and 7 show an icon. These black icons stay until setColor replaces them
        // with tinted copies.
        findViewById<View>(R.id.include_layout_style1).findViewById<ImageView>(R.id.iv_style1_farmasi).
            setImageDrawable(wrappedDrawable1)

        findViewById<View>(R.id.include_layout_style2).findViewById<ImageView>(R.id.iv_style2_farmasi).
            setImageDrawable(wrappedDrawable2)

        findViewById<View>(R.id.include_layout_style7).findViewById<ImageView>(R.id.iv_style7_farmasi).
            setImageDrawable(wrappedDrawable3)
    }

    /**
     * The zoom view is toggled before the camera or gallery dialog opens. An ImageUploadListener
     * built with this activity is passed to the dialog.
     */
    private fun selectImage() {
        showHideViews(findViewById<FrameLayout>(R.id.zoom_view))
        DialogUtils.openDialogCameraGallary(this,
            ImageUploadListener(this))
    }

}
