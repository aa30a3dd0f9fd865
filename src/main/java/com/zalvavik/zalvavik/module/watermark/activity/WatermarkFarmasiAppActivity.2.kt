package com.zalvavik.zalvavik.module.watermark.activity

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.divyanshu.colorseekbar.ColorSeekBar
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResult
import com.zalvavik.zalvavik.utils.CustomFrameLayout
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.ImageColorPicker
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.multitouch.MultiTouchListener
import com.zalvavik.zalvavik.view.CustomTextView

// Click handling for watermark items and the helper that shows only one style view at a time.
// Members used here but declared elsewhere in the class:
//   private fun setColor(color: Int)
//   private fun setInitialText()
//   private fun showDeleteWatermarkDialog(pos: Int, type: Int, msg: String)
class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {

    private var selectedWatermark: Int = -1

    lateinit var savedWatermarkList: ArrayList<SavedWatermarkResult>

    lateinit var wrappedDrawableRemove: Drawable

    var isSavedWatermark = false

    var isUpload = true

    override fun onItemClickListener(view: View?, pos: Int) {
        // The close icon on an item asks to delete that item rather than select it.
        if (view != null && view.id == com.farmasi.photoapp.R.id.iv_close) {
            showDeleteWatermarkDialog(pos, 0, "")
        }
        else {
            val cardView = findViewById<CardView>(R.id.card_view)
            // The card_view's visibility decides the meaning of pos: while it is visible, pos
            // indexes savedWatermarkList; otherwise it selects a text style.
            if (cardView.visibility == View.VISIBLE) {
                // A saved watermark was picked: show it as an image instead of a text style
                selectedView?.visibility = View.GONE
                // -1 marks that a saved image is shown, not a text style.
                selectedWatermark = -1
                isSavedWatermark = true
                findViewById<LinearLayout>(R.id.ll_color).visibility = View.GONE
                findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_magnifier).visibility = View.GONE
                // A fresh MultiTouchListener replaces the previous one on each pick.
                findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(
                    MultiTouchListener()
                );

                findViewById<LinearLayout>(R.id.ll_upload_watermark).visibility = View.GONE
                findViewById<CustomFrameLayout>(R.id.rl_style).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.zoom_view).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_watermark).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_remove_pro).visibility = View.GONE
                findViewById<CustomTextView>(R.id.tv_remove_watermark).text =
                    getString(R.string.remove_watermark)
                findViewById<ImageView>(R.id.iv_remove).setImageDrawable(wrappedDrawableRemove)
                isUpload = false
                findViewById<CardView>(R.id.card_view).visibility = View.GONE
                // Both branches use the same size and margins in raw pixels, not dp, so keep them
                // in step: 1200x400, reaching 50 px past the left and top edges.
                val params = FrameLayout.LayoutParams(1200, 400)
                params.leftMargin = -50
                params.topMargin = -50
                params.bottomMargin = -250
                params.rightMargin = -250

                findViewById<CustomFrameLayout>(R.id.rl_style).layoutParams = params
                // pos must be a valid index into savedWatermarkList, or this throws.
                Glide.with(this).load(savedWatermarkList[pos].image).apply(
                    RequestOptions().placeholder(R.drawable.placeholder)
                ).into(
                    findViewById(R.id.iv_watermark)
                )
            } else {
                PreferenceKeeper.getInstance()?.userSubscription?.let {
                    // A subscription of 1 with any pos above 0 only shows the pro dialog and
                    // returns, so no view changes. Position 0 stays open to every subscription.
                    if (it == 1 && "prodFarmasi".contains("Farmasi")) {
                        if (pos > 0){
                            DialogUtils.showProDialog(
                                this,
                                PreferenceKeeper.getInstance()?.appLang
                            )
                            return
                        }
                    }
                }
                findViewById<ColorSeekBar>(R.id.color_seek_bar).visibility = View.GONE
                findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_magnifier).visibility = View.GONE
                findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(
                    MultiTouchListener()
                );

                isSavedWatermark = false
                selectedWatermark = pos
                findViewById<LinearLayout>(R.id.ll_upload_watermark).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_color).visibility = View.VISIBLE
                // The upload pro badge stays visible unless the subscription is exactly 2, which
                // includes a null subscription.
                if (PreferenceKeeper.getInstance()?.userSubscription == 2) {
                    findViewById<ImageView>(R.id.iv_upload_pro).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_upload_pro).visibility = View.VISIBLE
                }

                findViewById<LinearLayout>(R.id.ll_remove_watermark).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_remove_pro).visibility = View.GONE
                findViewById<CustomTextView>(R.id.tv_remove_watermark).text =
                    getString(R.string.remove_watermark)
                findViewById<ImageView>(R.id.iv_remove).setImageDrawable(wrappedDrawableRemove)
                isUpload = false
                findViewById<CustomFrameLayout>(R.id.rl_style).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.zoom_view).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_watermark).visibility = View.GONE

                // Each style pick moves the frame back to (100, 100), undoing any drag. The
                // saved-watermark branch keeps the old position.
                findViewById<CustomFrameLayout>(R.id.rl_style).x = 100F
                findViewById<CustomFrameLayout>(R.id.rl_style).y = 100F

                // The seek bar is hidden above but still holds the last colour, so the new style
                // starts in that colour.
                val progressColor: Int = findViewById<ColorSeekBar>(R.id.color_seek_bar).color
                setColor(color = progressColor)
                val params = FrameLayout.LayoutParams(1200, 400)
                params.leftMargin = -50
                params.topMargin = -50
                params.bottomMargin = -250
                params.rightMargin = -250

                findViewById<CustomFrameLayout>(R.id.rl_style).layoutParams = params

                // Subscribers (2) get the style matching the position; everyone else gets the free style
                val subscription: Int? = PreferenceKeeper.getInstance()?.userSubscription
                // Subscriptions other than 2, or none, always get include_layout_free_style1,
                // whatever pos is.
                if (subscription != null && subscription == 2) {
                    // Positions 1 to 8 map to the numbered styles; 0 and anything above 8 fall
                    // back to include_layout_style.
                    when (pos) {
                        1 -> {
                            // selectedView is set before showHideViews runs, so the list of style
                            // views it hides is what clears the old style.
                            selectedView = findViewById(R.id.include_layout_style1)
                            showHideViews(findViewById(R.id.include_layout_style1))
                        }
                        2 -> {
                            selectedView = findViewById(R.id.include_layout_style2)
                            showHideViews(findViewById(R.id.include_layout_style2))
                        }
                        3 -> {
                            selectedView = findViewById(R.id.include_layout_style3)
                            showHideViews(findViewById(R.id.include_layout_style3))
                        }
                        4 -> {
                            selectedView = findViewById(R.id.include_layout_style4)
                            showHideViews(findViewById(R.id.include_layout_style4))
                        }
                        5 -> {
                            selectedView = findViewById(R.id.include_layout_style5)
                            showHideViews(findViewById(R.id.include_layout_style5))
                        }
                        6 -> {
                            selectedView = findViewById(R.id.include_layout_style6)
                            showHideViews(findViewById(R.id.include_layout_style6))
                        }
                        7 -> {
                            selectedView = findViewById(R.id.include_layout_style7)
                            showHideViews(findViewById(R.id.include_layout_style7))
                        }
                        8 -> {
                            selectedView = findViewById(R.id.include_layout_style8)
                            showHideViews(findViewById(R.id.include_layout_style8))
                        }
                        else -> {
                            selectedView = findViewById(R.id.include_layout_style)
                            showHideViews(findViewById(R.id.include_layout_style))
                        }
                    }
                } else {
                    selectedView = findViewById(R.id.include_layout_free_style1)
                    showHideViews(findViewById(R.id.include_layout_free_style1))
                }

                // This runs only after selectedView points at the newly shown style.
                setInitialText()
            }
        }
    }

    var selectedView: View? = null

    /**
     * Hides selectedView and every style include, then shows the given view, so at most one listed
     * style is visible. A view outside this list stays visible alongside.
     */
    private fun showHideViews(view: View) {
        selectedView?.visibility = View.GONE
        findViewById<View>(R.id.include_layout_style).visibility = View.GONE
        findViewById<View>(R.id.include_layout_style1).visibility = View.GONE
        findViewById<View>(R.id.include_layout_style2).visibility = View.GONE
        findViewById<View>(R.id.include_layout_style3).visibility = View.GONE
        findViewById<View>(R.id.include_layout_style4).visibility = View.GONE
        findViewById<View>(R.id.include_layout_style5).visibility = View.GONE
        findViewById<View>(R.id.include_layout_style6).visibility = View.GONE
        findViewById<View>(R.id.include_layout_style7).visibility = View.GONE
        findViewById<View>(R.id.include_layout_style8).visibility = View.GONE
        findViewById<View>(R.id.include_layout_free_style1).visibility = View.GONE
        view.visibility = View.VISIBLE
    }
}
