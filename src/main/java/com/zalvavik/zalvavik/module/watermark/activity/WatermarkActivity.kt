/*
 * Lets the user place a styled watermark over a photo read from the launching intent's image path,
 * edit its texts and colour, then screenshot the composed area and pass the file to
 * SaveShareActivity. Taps in either horizontal list reach onItemClickListener. A built-in style
 * sets selectedWatermark and shows one include layout through showHideViews, while a saved
 * watermark is loaded into iv_watermark instead. A single text editor serves every slot: a tap
 * records selectedTextPos and allowedLength and prefills edt_watermark, and setTextClick later
 * writes the text back into the slot that selectedWatermark and selectedTextPos name, the same
 * field that setColor uses to pick what to tint. For subscription 2, saved watermarks are paged
 * from the API into savedWatermarkList by the skip offset, and Next offers to upload the chosen
 * style before sharing.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.annotation.RequiresApi
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.divyanshu.colorseekbar.ColorSeekBar
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.save_share.activity.SaveShareActivity
import com.zalvavik.zalvavik.module.watermark.adapter.AdapterSavedWatermarks
import com.zalvavik.zalvavik.module.watermark.adapter.AdapterWatermarkStyle
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResponse
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResult
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.ApplicationUtils
import com.zalvavik.zalvavik.utils.BitmapUtils
import com.zalvavik.zalvavik.utils.CustomFrameLayout
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.EndlessRecyclerViewScrollListener
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.IDialogUploadListener
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.ZoomView
import com.zalvavik.zalvavik.utils.multitouch.MultiTouchListener
import com.zalvavik.zalvavik.view.CustomTextView
import com.zalvavik.zalvavik.view.PaintView
import com.zalvavik.zalvavik.view.PaintViewBottom
import com.theartofdev.edmodo.cropper.CropImageView

import kotlinx.android.synthetic.main.activity_watermark.*

import java.io.File
import java.sql.Timestamp

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Implements ItemClickListener so both the style adapter and the saved-watermark adapter report
 * taps here. onItemClickListener tells the two apart by whether card_view is visible.
 */
class WatermarkActivity : BaseActivity(), ItemClickListener {
    /**
     * Maximum character count for edt_watermark, enforced by the watcher from setTextLimit. Every
     * slot handler assigns it before calling setText, so the prefilled text is already cut to the
     * new slot's limit. The initial 5 applies only until the first slot is tapped.
     */
    private var allowedLength = 5
    /**
     * Names the style that the editor and setColor act on. -1 means no style or a saved watermark.
     * Free users get the adapter position (0 or 1). Other users get 1 to 5 for positions 0 to 4,
     * and 7 or 8 for positions 5 and 6, matching the include layouts shown in onItemClickListener.
     */
    private var selectedWatermark = -1
    /**
     * Text slot inside the selected style that setTextClick writes to: 0 for the first, 1 for the
     * second, 2 for the third. Where a style has fewer slots, any value the code does not test
     * falls to that style's last branch.
     */
    private var selectedTextPos: Int = 0
    /**
     * Text drawn by the PaintView placed in rl_tv1. The dashes in this default are removed when
     * the slot opens for editing, so the editor starts with SAMPLE BRAND. Committed text is stored
     * after ApplicationUtils.addPreSpaces.
     */
    private var pvText: String? = "- - SAMPLE BRAND -"
    private lateinit var pv: PaintView
    private var pvTextBottom: String? = "---WWW.WEBSITE.COM---"
    private lateinit var pvBottom: PaintViewBottom
    /**
     * Last colour passed to setColor. It stays 0, which is Color.TRANSPARENT, until the first
     * setColor call, and setTextClick substitutes Color.BLACK in that case.
     */
    private var pvColor = 0
    /**
     * Bitmap decoded from the intent's image path. It is null when decoding fails.
     */
    private var imgBitmap: Bitmap? = null
    lateinit var src: Bitmap
    var adapterSavedWatermarks: AdapterSavedWatermarks? = null
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Offset sent to getSavedWatermarks. onResume resets it to 0 and onLoadMore sets it to the
     * current list size. This lets onSuccess and setAdapter tell a first page (replace the list
     * and adapter) from a later one (append and notify).
     */
    private var skip = 0
    /**
     * Saved watermarks loaded so far, indexed by the adapter position passed to
     * onItemClickListener. onResume and any skip-0 reply each replace it with a new list object;
     * later pages append to it.
     */
    lateinit var savedWatermarkList: ArrayList<SavedWatermarkResult>
    /**
     * Style layout last made visible by showHideViews, or zoom_view after selectImage.
     * saveWatermark screenshots this view, and picking a saved watermark hides it.
     */
    private var selectedView: View? = null
    /**
     * True while a saved watermark image is shown. tv_next reads it to skip the save prompt, and
     * both branches of onItemClickListener set it.
     */
    var isSavedWatermark: Boolean = false

    /**
     * Shows the watermark info dialog and goes on into init without waiting, so the screen is
     * built behind the dialog. This repeats whenever the activity is created again.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watermark)
        DialogUtils.showValidationDialog(this, getString(R.string.watermark_info))
        init()
    }

    /**
     * Wires the screen in a fixed order. The drawables, style list, click and touch handlers and
     * colour bar all need the layout inflated by setContentView. The method then loads the photo,
     * sizes the overlay to it after layout, attaches the text limit and shows the saved-watermarks
     * button for subscription 2.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun init() {
        // The path arrives under the same IMAGE_PATH extra that tv_next uses to pass the finished
        // screenshot to SaveShareActivity.
        val imgPath = intent.getStringExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH)
        val imageFile = File(imgPath)
        setDrawables()
        setStyleRecycler()
        setClickListeners()
        setTouchListeners()
        // Colour bar changes go straight to setColor, which tints whichever style
        // selectedWatermark names and records pvColor.
        findViewById<ColorSeekBar>(R.id.color_seek_bar).setOnColorChangeListener(object :
            ColorSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                setColor(color)
            }
        })
        // The style container gets its MultiTouchListener once, here. The later layout-param
        // replacements in onItemClickListener keep it, because the listener belongs to the view,
        // not to its params.
        findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(MultiTouchListener())
        // Fixed pixel size and margins for rl_style. Both branches of onItemClickListener apply
        // the same values again on every pick.
        val params1 = FrameLayout.LayoutParams(1200, 400)
        params1.leftMargin = -50
        params1.topMargin = -50
        params1.bottomMargin = -250
        params1.rightMargin = -250
        findViewById<CustomFrameLayout>(R.id.rl_style).layoutParams = params1
        imgBitmap = AppUtils.getBitmapFromFile(imageFile)
        // Everything below, including the layout listener, is skipped if the file could not be
        // decoded, so the design view gets no image and the overlay keeps its inflated size.
        imgBitmap?.let {
            findViewById<CropImageView>(R.id.iv_design).setImageBitmap(imgBitmap)
            findViewById<CropImageView>(R.id.iv_design).clearAspectRatio()
            // The view's final width and height are known only after layout, so the sizing waits
            // for a global layout pass. isAlive guards against adding a listener to an observer
            // that is no longer valid.
            val vto: ViewTreeObserver = findViewById<CropImageView>(R.id.iv_design).viewTreeObserver
            if (vto.isAlive) {
                vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
                    override fun onGlobalLayout() {
                        // Removes itself first so the sizing runs on the first layout pass only.
                        // Left in place, it would fire again on every later layout, including the
                        // ones triggered by the size changes below.
                        findViewById<CropImageView>(R.id.iv_design).viewTreeObserver.removeOnGlobalLayoutListener(
                            this
                        )
                        // zoom_view takes the design view's laid-out width and height, and
                        // rl_style its height, so the overlay area matches the displayed image.
                        findViewById<FrameLayout>(R.id.zoom_view).layoutParams.width =
                            findViewById<CropImageView>(R.id.iv_design).width
                        findViewById<FrameLayout>(R.id.zoom_view).layoutParams.height =
                            findViewById<CropImageView>(R.id.iv_design).height
                        findViewById<CustomFrameLayout>(R.id.rl_style).layoutParams.height =
                            findViewById<CropImageView>(R.id.iv_design).height
                        findViewById<CustomFrameLayout>(R.id.rl_style).layoutParams.height =
                            findViewById<CropImageView>(R.id.iv_design).height
                    }
                })
            }
        }
        // The watcher is attached once and then serves every text slot, reading allowedLength at
        // each change.
        setTextLimit()
        // subscription 2 = pro, 1 = free
        when (PreferenceKeeper.getInstance()?.userSubscription) {
            // The saved-watermarks button is visible for subscription 2 only. Any other value,
            // including null from PreferenceKeeper.getInstance(), hides it.
            2 -> findViewById<LinearLayout>(R.id.ll_saved_watermarks).visibility =
                View.VISIBLE

            else -> findViewById<LinearLayout>(R.id.ll_saved_watermarks).visibility = View.GONE
        }
    }

    /**
     * Fills the horizontal style strip. Subscription 1 gets the two free drawables and no upload
     * button. Every other value, null included, gets the seven pro drawables and the upload
     * button. onItemClickListener maps adapter positions to layouts in this exact order, so adding
     * or reordering drawables means changing that mapping too.
     */
    private fun setStyleRecycler() {
        val stylesList = ArrayList<Int>()
        when (PreferenceKeeper.getInstance()?.userSubscription) {
            1 -> {
                stylesList.add(R.drawable.free_style1)
                stylesList.add(R.drawable.free_style2)
                findViewById<LinearLayout>(R.id.ll_upload_watermark).visibility = View.GONE
            }
            else -> {
                stylesList.add(R.drawable.style_2)
                stylesList.add(R.drawable.style_3)
                stylesList.add(R.drawable.style_4)
                stylesList.add(R.drawable.style_5)
                stylesList.add(R.drawable.style_6)
                stylesList.add(R.drawable.style_8)
                stylesList.add(R.drawable.style_9)
                findViewById<LinearLayout>(R.id.ll_upload_watermark).visibility = View.VISIBLE
            }
        }
        // The activity is passed as the ItemClickListener, so style taps arrive in
        // onItemClickListener with their adapter position.
        val adapter = AdapterWatermarkStyle(this, stylesList, this)
        findViewById<RecyclerView>(R.id.rv_styles).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_styles).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }

    /**
     * Handles taps from both lists. A tap on a view with id iv_close asks to delete the saved
     * watermark at pos (dialog mode 0). Otherwise, an open saved panel (card_view visible) means
     * the tap picked a saved image, and a closed panel means it picked a built-in style.
     */
    override fun onItemClickListener(view: View?, pos: Int) {
        if (view != null && view.id == R.id.iv_close) {
            showDeleteWatermarkDialog(pos, 0, "")
        } else {
            if (card_view.visibility == View.VISIBLE) {
                // Hides the style shown before and sets selectedWatermark to -1, so setColor and
                // setTextClick no longer target it. isSavedWatermark lets tv_next go straight to
                // sharing. Hiding card_view and view_bg closes the panel after the pick.
                selectedView?.visibility = View.GONE
                selectedWatermark = -1
                isSavedWatermark = true
                ll_color.visibility = View.GONE
                rl_style.visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.zoom_view).visibility = View.VISIBLE
                iv_watermark.visibility = View.VISIBLE
                ll_remove_watermark.visibility = View.VISIBLE
                card_view.visibility = View.GONE
                view_bg.visibility = View.GONE
                val params1 = FrameLayout.LayoutParams(1200, 400)
                params1.leftMargin = -50
                params1.topMargin = -50
                params1.bottomMargin = -250
                params1.rightMargin = -250
                findViewById<CustomFrameLayout>(R.id.rl_style).layoutParams = params1
                // Glide shows the placeholder until the saved image at pos loads into
                // iv_watermark. pos indexes savedWatermarkList, which onResume creates for
                // subscription 2. That is the only case in which the shown code opens the panel.
                Glide.with(this).load(savedWatermarkList[pos].image)
                    .apply(
                        RequestOptions.placeholderOf(
                            R.drawable.placeholder
                        )
                    ).into(iv_watermark)
            } else {
                // The colour bar closes on every style pick and reopens only through ll_color.
                color_seek_bar.visibility = View.GONE
                isSavedWatermark = false
                // Maps the adapter position to selectedWatermark. Free users keep the position.
                // Others add one below 5 and two from 5 on: pos 2 gives 3, pos 5 gives 7 and pos 6
                // gives 8, the same numbers as the include layouts chosen below.
                when (PreferenceKeeper.getInstance()!!.userSubscription) {
                    1 -> {
                        selectedWatermark = pos
                    }
                    else -> {
                        if (pos < 5) {
                            selectedWatermark = pos + 1
                        } else if (pos >= 5) {
                            selectedWatermark = pos + 2
                        }
                    }
                }
                // The colour and remove buttons come back for built-in styles, and iv_watermark is
                // hidden so only the chosen include layout shows.
                ll_color.visibility = View.VISIBLE
                ll_remove_watermark.visibility = View.VISIBLE
                rl_style.visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.zoom_view).visibility = View.VISIBLE
                iv_watermark.visibility = View.GONE
                ZoomView.setZoom()
                val params1 = FrameLayout.LayoutParams(1200, 400)
                params1.leftMargin = -50
                params1.topMargin = -50
                params1.bottomMargin = -250
                params1.rightMargin = -250
                findViewById<CustomFrameLayout>(R.id.rl_style).layoutParams = params1
                // Shows exactly one style include through showHideViews. For subscription 2,
                // positions 0 to 6 pick styles 1, 2, 3, 4, 5, 7 and 8. For any other value,
                // position 0 picks free style 1 and every other position picks free style 2.
                when (PreferenceKeeper.getInstance()?.userSubscription) {
                    2 -> {
                        if (pos == 0) {
                            showHideViews(include_layout_style1)
                        } else if (pos == 1) {
                            showHideViews(include_layout_style2)
                        } else if (pos == 2) {
                            showHideViews(include_layout_style3)
                        } else if (pos == 3) {
                            showHideViews(include_layout_style4)
                        } else if (pos == 4) {
                            showHideViews(include_layout_style5)
                        } else if (pos == 5) {
                            showHideViews(include_layout_style7)
                        } else if (pos == 6) {
                            showHideViews(include_layout_style8)
                        }
                    }
                    else -> {
                        if (pos == 0) {
                            showHideViews(include_layout_free_style1)
                        } else {
                            showHideViews(include_layout_free_style2)
                        }
                    }
                }
                // Every pick starts in black, whatever colour the bar held before. setColor tints
                // the new style and records pvColor. It must run after selectedWatermark is set,
                // because setColor branches on it.
                setColor(Color.BLACK)
            }
        }
    }

    /**
     * Hides every style include and rl_style0, then shows only the given view and stores it in
     * selectedView. A view outside that list, such as zoom_view from selectImage, leaves every
     * style hidden.
     */
    private fun showHideViews(view: View) {
        selectedView = view
        rl_style0.visibility = View.GONE
        include_layout_style1.visibility = View.GONE
        include_layout_style2.visibility = View.GONE
        include_layout_style3.visibility = View.GONE
        include_layout_style4.visibility = View.GONE
        include_layout_style5.visibility = View.GONE
        include_layout_style6.visibility = View.GONE
        include_layout_style7.visibility = View.GONE
        include_layout_style8.visibility = View.GONE
        include_layout_free_style1.visibility = View.GONE
        include_layout_free_style2.visibility = View.GONE
        view.visibility = View.VISIBLE
    }


    /**
     * Stores the colour in pvColor and applies it to the style named by selectedWatermark: text
     * colours, plus a newly fetched, wrapped and tinted drawable for styles with a background. For
     * example, a pro tap on position 4 sets selectedWatermark to 5, so the two style 5 texts and
     * iv_style5's background take the colour.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setColor(color: Int) {
        pvColor = color
        // Value 1 means different styles depending on the subscription. For free users it is free
        // style 2, whose image is tinted. For everyone else it is style 1's two texts and
        // rl_top1's background.
        if (selectedWatermark == 1) {
            if (PreferenceKeeper.getInstance()?.userSubscription == 1) {
                val mutableDrawable = AppCompatResources.getDrawable(
                    this,
                    R.drawable.free_style2
                )!!
                mutableDrawable.let {
                    // wrap the drawable so that Android versions before Lollipop will tint correctly
                    val wrappedDrawable = DrawableCompat.wrap(it)
                    DrawableCompat.setTint(wrappedDrawable, color)
                    include_layout_free_style2.findViewById<ImageView>(R.id.iv_free_2).setImageDrawable(wrappedDrawable)
                }
            } else {
                include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text1).setTextColor(color)
                include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text2).setTextColor(color)
                val mutableDrawable = AppCompatResources.getDrawable(this, R.drawable.style_1_bg)!!
                mutableDrawable.let {
                    // wrap the drawable so that Android versions before Lollipop will tint correctly
                    val wrappedDrawable = DrawableCompat.wrap(it)
                    DrawableCompat.setTint(wrappedDrawable, color)
                    include_layout_style1.findViewById<RelativeLayout>(R.id.rl_top1).background = wrappedDrawable
                }
            }
        } else if (selectedWatermark == 2) {
            include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text1).setTextColor(color)
            include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text2).setTextColor(color)
            include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text3).setTextColor(color)
        } else if (selectedWatermark == 3) {
            include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text1).setTextColor(color)
            include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text2).setTextColor(color)
        } else if (selectedWatermark == 4) {
            include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text1).setTextColor(color)
            include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text2).setTextColor(color)
            include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text3).setTextColor(color)
            include_layout_style4.findViewById<View>(R.id.view_line).setBackgroundColor(color)
        } else if (selectedWatermark == 5) {
            include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text1).setTextColor(color)
            include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text2).setTextColor(color)
            val mutableDrawable = AppCompatResources.getDrawable(this, R.drawable.style_5_bg)!!
            mutableDrawable.let {
                // wrap the drawable so that Android versions before Lollipop will tint correctly
                val wrappedDrawable = DrawableCompat.wrap(it)
                DrawableCompat.setTint(wrappedDrawable, color)
                include_layout_style5.findViewById<ImageView>(R.id.iv_style5).background = wrappedDrawable
            }
        } else if (selectedWatermark == 6) {
            include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text1).setTextColor(color)
            include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text2).setTextColor(color)
            include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text3).setTextColor(color)
            val mutableDrawable = AppCompatResources.getDrawable(this, R.drawable.style_6_bg)!!
            mutableDrawable.let {
                // wrap the drawable so that Android versions before Lollipop will tint correctly
                val wrappedDrawable = DrawableCompat.wrap(it)
                DrawableCompat.setTint(wrappedDrawable, color)
                include_layout_style6.findViewById<RelativeLayout>(R.id.rl_top6).background = wrappedDrawable

            }
        } else if (selectedWatermark == 7) {
            include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text1).setTextColor(color)
            include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text2).setTextColor(color)
        } else if (selectedWatermark == 8) {
            include_layout_style8.findViewById<CustomTextView>(R.id.tv_style8_text1).setTextColor(color)
            val mutableDrawable = AppCompatResources.getDrawable(this, R.drawable.style_8_bg)!!
            mutableDrawable.let {
                // wrap the drawable so that Android versions before Lollipop will tint correctly
                val wrappedDrawable = DrawableCompat.wrap(it)
                DrawableCompat.setTint(wrappedDrawable, color)
                include_layout_style8.findViewById<CustomTextView>(R.id.tv_style8_text1).background = wrappedDrawable
            }
        } else {
            // Reached for 0, -1 and any value above 8. Free users get the free style 1 image
            // tinted. Others get both PaintView texts rebuilt, plus the style 0 text and
            // background tinted.
            if (PreferenceKeeper.getInstance()?.userSubscription == 1) {
                val mutableDrawable = AppCompatResources.getDrawable(
                    this,
                    R.drawable.free_style1
                )!!
                mutableDrawable.let {
                    // wrap the drawable so that Android versions before Lollipop will tint correctly
                    val wrappedDrawable = DrawableCompat.wrap(it)
                    DrawableCompat.setTint(wrappedDrawable, color)
                    include_layout_free_style1.findViewById<ImageView>(R.id.iv_free_1).setImageDrawable(wrappedDrawable)
                }
            } else {
                // The shown code gives PaintView and PaintViewBottom their colour only through the
                // constructor. A colour change therefore builds new ones from pvText and
                // pvTextBottom and adds them after removeAllViews clears the old child.
                pv = PaintView(this, color, pvText)
                include_layout_style.findViewById<RelativeLayout>(R.id.rl_tv1).removeAllViews()
                include_layout_style.findViewById<RelativeLayout>(R.id.rl_tv1).addView(pv)
                pvBottom = PaintViewBottom(this, color, pvTextBottom)
                include_layout_style00.findViewById<RelativeLayout>(R.id.rl_tv2).removeAllViews()
                include_layout_style00.findViewById<RelativeLayout>(R.id.rl_tv2).addView(pvBottom)
                include_layout_style0.findViewById<CustomTextView>(R.id.tv_style0_text2).setTextColor(color)
                val mutableDrawable = AppCompatResources.getDrawable(this, R.drawable.style_0_bg)!!
                mutableDrawable.let {
                    // wrap the drawable so that Android versions before Lollipop will tint correctly
                    val wrappedDrawable = DrawableCompat.wrap(it)
                    DrawableCompat.setTint(wrappedDrawable, color)
                    findViewById<RelativeLayout>(R.id.rl_style0).background = wrappedDrawable

                }
            }
        }

    }

    /**
     * Tints the style backgrounds black and the toolbar icons white once at start, before any
     * style is picked.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setDrawables() {
        val bgWhite = AppCompatResources.getDrawable(this, R.drawable.style_1_bg)!!
        val bgLight = AppCompatResources.getDrawable(this, R.drawable.style_5_bg)!!
        val bgLight6 = AppCompatResources.getDrawable(this, R.drawable.style_6_bg)!!
        val bgLight8 = AppCompatResources.getDrawable(this, R.drawable.style_8_bg)!!
        val bgLight1 = AppCompatResources.getDrawable(this, R.drawable.style_0_bg)!!
        val bgWhite1 = AppCompatResources.getDrawable(this, R.drawable.font)!!
        val bgWhite2 = AppCompatResources.getDrawable(this, R.drawable.art_and_design)!!
        val bgWhite3 = AppCompatResources.getDrawable(this, R.drawable.upload)!!
        val bgWhite4 = AppCompatResources.getDrawable(this, R.drawable.remove_watermark)!!
        val bgWhite5 = AppCompatResources.getDrawable(this, R.drawable.save_watermarks)!!

        // All wrapping and tinting sits inside one let on bgWhite. Every drawable above has passed
        // the non-null assertion, so the block always runs once that assertion succeeds.
        bgWhite.let {
            // wrap the drawable so that Android versions before Lollipop will tint correctly
            val wrappedDrawable = DrawableCompat.wrap(it)
            val wrappedDrawable1 = DrawableCompat.wrap(bgLight1)
            val wrappedDrawable5 = DrawableCompat.wrap(bgLight)
            val wrappedDrawable6 = DrawableCompat.wrap(bgLight6)
            val wrappedDrawable8 = DrawableCompat.wrap(bgLight8)
            val wrappedDrawable11 = DrawableCompat.wrap(bgWhite1)
            val wrappedDrawable12 = DrawableCompat.wrap(bgWhite2)
            val wrappedDrawable13 = DrawableCompat.wrap(bgWhite3)
            val wrappedDrawable14 = DrawableCompat.wrap(bgWhite4)
            val wrappedDrawable15 = DrawableCompat.wrap(bgWhite5)
            DrawableCompat.setTint(wrappedDrawable, Color.BLACK)
            DrawableCompat.setTint(wrappedDrawable1, Color.BLACK)
            DrawableCompat.setTint(wrappedDrawable5, Color.BLACK)
            DrawableCompat.setTint(wrappedDrawable6, Color.BLACK)
            DrawableCompat.setTint(wrappedDrawable8, Color.BLACK)
            DrawableCompat.setTint(wrappedDrawable11, Color.WHITE)
            DrawableCompat.setTint(wrappedDrawable12, Color.WHITE)
            DrawableCompat.setTint(wrappedDrawable13, Color.WHITE)
            DrawableCompat.setTint(wrappedDrawable14, Color.WHITE)
            DrawableCompat.setTint(wrappedDrawable15, Color.WHITE)

            include_layout_style1.findViewById<RelativeLayout>(R.id.rl_top1).background = wrappedDrawable
            rl_style0.background = wrappedDrawable1
            iv_font.setImageDrawable(wrappedDrawable11)
            iv_art.setImageDrawable(wrappedDrawable12)
            iv_upload.setImageDrawable(wrappedDrawable13)
            iv_remove.setImageDrawable(wrappedDrawable14)
            iv_saved_watermarks.setImageDrawable(wrappedDrawable15)

            include_layout_style5.findViewById<ImageView>(R.id.iv_style5).background = wrappedDrawable5
            include_layout_style6.findViewById<RelativeLayout>(R.id.rl_top6).background = wrappedDrawable6
            include_layout_style8.findViewById<CustomTextView>(R.id.tv_style8_text1).background = wrappedDrawable8

            include_layout_style4.findViewById<View>(R.id.view_line).setBackgroundColor(Color.BLACK)
            include_layout_style4.findViewById<View>(R.id.view_line).setBackgroundColor(Color.BLACK)
            include_layout_style4.findViewById<View>(R.id.view_line).setBackgroundColor(Color.BLACK)
        }
    }

    /**
     * Starts an upload. Passing zoom_view to showHideViews clears any shown style and makes
     * zoom_view the selectedView, then the camera-or-gallery chooser opens. Camera and gallery
     * results and permission replies reaching this activity are forwarded to
     * GalleryCameraHandlingManager by onActivityResult and onRequestPermissionsResult.
     */
    private fun selectImage() {
        ZoomView.setZoom()
        showHideViews(findViewById<FrameLayout>(R.id.zoom_view))
        DialogUtils.openDialogCameraGallary(this, WatermarkActivitySelectImageListener(this))
    }

    /**
     * Every text slot follows one pattern: set selectedTextPos and allowedLength, open
     * rl_enter_text, choose the editor font and prefill edt_watermark with the slot's current
     * text. Nothing is written back until tv_done or Enter calls setTextClick, so closing with
     * iv_close or Back discards the edit.
     */
    private fun setClickListeners() {
        iv_close.setOnClickListener {
            rl_enter_text.visibility = View.GONE
        }

        iv_back.setOnClickListener {
            finish()
        }

        ll_upload_watermark.setOnClickListener {
            // Upload works only when no style is selected and no saved image is shown. Otherwise
            // the tap does nothing, so the current watermark must be removed first.
            if (selectedWatermark == -1 && iv_watermark.visibility == View.GONE) {
                selectImage()
            }
        }

        ll_styles.setOnClickListener {
            // Tapping the styles strip only closes the colour bar.
            color_seek_bar.visibility = View.GONE
        }
        // Tapping the main area closes the saved-watermarks panel and its backdrop without picking
        // anything.
        rl_main.setOnClickListener {
            card_view.visibility = View.GONE
            view_bg.visibility = View.GONE
        }

        ll_remove_watermark.setOnClickListener {
            showRemoveWatermarkDialog()
        }

        // init already hides this button for other subscriptions, and this check repeats that rule
        // if the button is shown anyway.
        ll_saved_watermarks.setOnClickListener {
            color_seek_bar.visibility = View.GONE
            when (PreferenceKeeper.getInstance()?.userSubscription) {
                2 -> {
                    showSavedWatermarks()
                }
            }
        }

        // The editor is hidden and the keyboard closed before setTextClick copies edt_watermark's
        // text into the slot.
        tv_done.setOnClickListener {
            rl_enter_text.visibility = View.GONE
            DialogUtils.hideKeyboard(rl_header, this)
            setTextClick()
        }

        // Next needs a visible rl_style, which a style pick or saved pick makes visible and the
        // remove dialog hides. Subscription 2 users not showing a saved image are first asked to
        // save the style (dialog mode 1). Everyone else goes straight to a screenshot of
        // rl_zoom_view.
        tv_next.setOnClickListener {
            when {
                rl_style.visibility == View.GONE -> {
                    DialogUtils.showValidationDialog(this, getString(R.string.add_watermark_error))
                }
                else -> {
                    when {
                        PreferenceKeeper.getInstance()?.userSubscription == 2 && !isSavedWatermark -> {
                            showDeleteWatermarkDialog(0, 1, "")
                        }
                        else -> {
                            // The screenshot file's absolute path goes to SaveShareActivity under
                            // IMAGE_PATH, the same extra this activity reads its own photo from.
                            val file = BitmapUtils.takeScreenshot(rl_zoom_view, this)
                            val intentShare = Intent(this, SaveShareActivity::class.java)
                            intentShare.putExtra(
                                AppConstant.INTENT_EXTRAS.IMAGE_PATH,
                                file.absolutePath
                            )
                            startActivity(intentShare)
                        }
                    }
                }
            }
        }

        ll_color.setOnClickListener {
            color_seek_bar.visibility = View.VISIBLE
        }

        // Enter commits the text like tv_done, but only on key up. The key-down event returns
        // false and passes on to the field's default handling.
        edt_watermark.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        rl_enter_text.visibility = View.GONE
                        DialogUtils.hideKeyboard(rl_header, this)
                        setTextClick()
                        return@OnKeyListener true
                    }
                }
            }
            false
        })

        // Opens the top PaintView text with a 20-character limit. The text is shown without
        // dashes: the default "- - SAMPLE BRAND -" becomes SAMPLE BRAND after a trim, dash removal
        // and a second trim. Dashes the user typed earlier are removed the same way.
        include_layout_style.findViewById<RelativeLayout>(R.id.rl_tv1).setOnClickListener {
            selectedTextPos = 0
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.lato_bold))
            allowedLength = 20
            var pvTxt: String? = pvText!!.trim()
            if (pvTxt != null && pvTxt.contains("-")) {
                pvTxt = pvTxt?.replace("-", "")
            }
            edt_watermark.setText(pvTxt!!.trim())
        }

        include_layout_style00.findViewById<RelativeLayout>(R.id.rl_tv2).setOnClickListener {
            selectedTextPos = 2
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.lato_bold))
            allowedLength = 20
            var pvTxt: String? = pvTextBottom!!.trim()
            if (pvTxt != null && pvTxt!!.contains("-")) {
                pvTxt = pvTxt?.replace("-", "")
            }
            edt_watermark.setText(pvTxt!!.trim())
        }

        // Slot 1 of style 0 reads its text straight from the CustomTextView, with a 12-character
        // limit.
        include_layout_style0.findViewById<CustomTextView>(R.id.tv_style0_text2).setOnClickListener {
            selectedTextPos = 1
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.marigold))
            allowedLength = 12
            edt_watermark.setText(include_layout_style0.findViewById<CustomTextView>(R.id.tv_style0_text2).text.toString())
        }

        include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text1).setOnClickListener {
            selectedTextPos = 0
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.better_together_demo))
            allowedLength = 40
            edt_watermark.setText(include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text1).text.toString())
        }

        include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength = 40
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.lato_bold))
            edt_watermark.setText(include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text2).text.toString())
        }

        include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength = 20
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.raleway_semi_bold))
            edt_watermark.setText(include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text1).text.toString())
        }

        include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text2).setOnClickListener {
            allowedLength = 20
            selectedTextPos = 1
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.signerica_fat))
            edt_watermark.setText(include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text2).text.toString())
        }

        include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text3).setOnClickListener {
            allowedLength = 40
            selectedTextPos = 2
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.raleway_regular))
            edt_watermark.setText(include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text3).text.toString())
        }

        include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength = 40
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFontLarge(getString(R.string.shellahera_script_demo))
            edt_watermark.setText(include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text1).text.toString())
        }

        include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength = 40
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.droid_serif_regular))
            edt_watermark.setText(include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text2).text.toString())
        }

        // Style 4's first text is limited to 5 characters. Opening it on a longer label cuts the
        // prefilled text to its first 5 characters and shows the limit toast.
        include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength = 5
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.silver_south_serif))
            edt_watermark.setText(include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text1).text.toString())
        }

        include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength = 30
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.silver_south_script))
            edt_watermark.setText(include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text2).text.toString())
        }

        include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text3).setOnClickListener {
            selectedTextPos = 2
            allowedLength = 40
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.silver_south_serif))
            edt_watermark.setText(include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text3).text.toString())
        }

        include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength = 30
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.marigold))
            edt_watermark.setText(include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text1).text.toString())
        }

        include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength = 15
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.silver_south_serif))
            edt_watermark.setText(include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text2).text.toString())
        }

        include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength = 15
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.avenir_medium))
            edt_watermark.setText(include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text1).text.toString())
        }

        include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength = 7
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.better_together_demo))
            edt_watermark.setText(include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text2).text.toString())
        }

        include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text3).setOnClickListener {
            selectedTextPos = 2
            allowedLength = 15
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.avenir_medium))
            edt_watermark.setText(include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text3).text.toString())
        }

        include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength = 40
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.kiona_regular))
            edt_watermark.setText(include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text1).text.toString())
        }

        include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength = 40
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.montserrat_light))
            edt_watermark.setText(include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text2).text.toString())
        }

        include_layout_style8.findViewById<CustomTextView>(R.id.tv_style8_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength = 30
            rl_enter_text.visibility = View.VISIBLE
            edt_watermark.requestFocus()
            setEdittextFont(getString(R.string.montserrat_regular))
            edt_watermark.setText(include_layout_style8.findViewById<CustomTextView>(R.id.tv_style8_text1).text.toString())
        }
    }

    /**
     * Opens the saved-watermarks panel over the screen. The list inside is filled by onResume's
     * request, not here.
     */
    private fun showSavedWatermarks() {
        card_view.visibility = View.VISIBLE
        view_bg.visibility = View.VISIBLE
    }

    /**
     * Adds touch handlers to several text slots that repeat the work of their click handlers. Each
     * returns true, consuming every touch event, so the click handler on the same view is never
     * reached. The handler runs for down, move and up events alike, so one gesture reopens the
     * editor and resets the prefilled text several times.
     */
    private fun setTouchListeners() {

        include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text1)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    selectedTextPos = 0
                    rl_enter_text.visibility = View.VISIBLE
                    edt_watermark.requestFocus()
                    setEdittextFont(getString(R.string.better_together_demo))
                    allowedLength = 40
                    edt_watermark.setText(include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text1).text.toString())
                    return true

                }
            })

        include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text1)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    selectedTextPos = 0
                    allowedLength = 20
                    rl_enter_text.visibility = View.VISIBLE
                    edt_watermark.requestFocus()
                    setEdittextFont(getString(R.string.raleway_semi_bold))
                    edt_watermark.setText(include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text1).text.toString())
                    return true

                }
            })

        include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text2)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    allowedLength = 20
                    selectedTextPos = 1
                    rl_enter_text.visibility = View.VISIBLE
                    edt_watermark.requestFocus()
                    setEdittextFont(getString(R.string.signerica_fat))
                    edt_watermark.setText(include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text2).text.toString())
                    return true

                }
            })

        include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text1)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    selectedTextPos = 0
                    allowedLength = 40
                    rl_enter_text.visibility = View.VISIBLE
                    edt_watermark.requestFocus()
                    setEdittextFontLarge(getString(R.string.shellahera_script_demo))
                    edt_watermark.setText(include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text1).text.toString())
                    return true

                }
            })

        include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text1)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    selectedTextPos = 0
                    allowedLength = 5
                    rl_enter_text.visibility = View.VISIBLE
                    edt_watermark.requestFocus()
                    setEdittextFont(getString(R.string.silver_south_serif))
                    edt_watermark.setText(include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text1).text.toString())
                    return true

                }
            })

        include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text1)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    selectedTextPos = 0
                    allowedLength = 30
                    rl_enter_text.visibility = View.VISIBLE
                    edt_watermark.requestFocus()
                    setEdittextFont(getString(R.string.marigold))
                    edt_watermark.setText(include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text1).text.toString())
                    return true

                }
            })

        include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text2)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    selectedTextPos = 1
                    allowedLength = 7
                    rl_enter_text.visibility = View.VISIBLE
                    edt_watermark.requestFocus()
                    setEdittextFont(getString(R.string.better_together_demo))
                    edt_watermark.setText(include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text2).text.toString())
                    return true

                }
            })

        include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text1)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    selectedTextPos = 0
                    allowedLength = 40
                    rl_enter_text.visibility = View.VISIBLE
                    edt_watermark.requestFocus()
                    setEdittextFont(getString(R.string.kiona_regular))
                    edt_watermark.setText(include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text1).text.toString())
                    return true

                }
            })

        include_layout_style8.findViewById<CustomTextView>(R.id.tv_style8_text1)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    selectedTextPos = 0
                    allowedLength = 30
                    rl_enter_text.visibility = View.VISIBLE
                    edt_watermark.requestFocus()
                    setEdittextFont(getString(R.string.montserrat_regular))
                    edt_watermark.setText(include_layout_style8.findViewById<CustomTextView>(R.id.tv_style8_text1).text.toString())
                    return true

                }
            })
    }

    /**
     * Back closes layers in order: first the text editor, discarding the edit, then the
     * saved-watermarks panel. The activity finishes only when neither is open.
     */
    override fun onBackPressed() {
        if (rl_enter_text.visibility == View.VISIBLE) {
            rl_enter_text.visibility = View.GONE
        } else if (card_view.visibility == View.VISIBLE) {
            card_view.visibility = View.GONE
            view_bg.visibility = View.GONE
        } else {
            finish()
        }
    }


    /**
     * Changes only how the editor shows text. The style slot keeps its own font, because
     * setTextClick copies plain text.
     */
    private fun setEdittextFont(font: String) {
        edt_watermark.setCTypeFace(font)
        edt_watermark.textSize = 13f
    }

    /**
     * Used only for style 3's first text, whose script font is shown at 30 sp instead of 13.
     */
    private fun setEdittextFontLarge(font: String) {
        edt_watermark.setCTypeFace(font)
        edt_watermark.textSize = 30f
    }

    /**
     * Commits edt_watermark's trimmed text to the slot named by selectedWatermark and
     * selectedTextPos. For example, after tapping style 2's third text (selectedTextPos 2) with
     * selectedWatermark 2, the text lands in tv_style2_text3. Style 8 has one slot and ignores
     * selectedTextPos. 0, -1 and other values reach the PaintView slots in the last branch.
     */
    private fun setTextClick() {
        if (selectedWatermark == 1) {
            if (selectedTextPos == 0) {
                include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text1).text =
                    edt_watermark.text.toString().trim()
            } else {
                include_layout_style1.findViewById<CustomTextView>(R.id.tv_style1_text2).text =
                    edt_watermark.text.toString().trim()
            }
        } else if (selectedWatermark == 2) {
            if (selectedTextPos == 0) {
                include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text1).text =
                    edt_watermark.text.toString().trim()
            } else if (selectedTextPos == 1) {
                include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text2).text =
                    edt_watermark.text.toString().trim()
            } else {
                include_layout_style2.findViewById<CustomTextView>(R.id.tv_style2_text3).text =
                    edt_watermark.text.toString().trim()
            }
        } else if (selectedWatermark == 3) {
            if (selectedTextPos == 0) {
                include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text1).text =
                    edt_watermark.text.toString().trim()
            } else {
                include_layout_style3.findViewById<CustomTextView>(R.id.tv_style3_text2).text =
                    edt_watermark.text.toString().trim()
            }
        } else if (selectedWatermark == 4) {
            if (selectedTextPos == 0) {
                include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text1).text =
                    edt_watermark.text.toString().trim()
            } else if (selectedTextPos == 1) {
                include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text2).text =
                    edt_watermark.text.toString().trim()
            } else {
                include_layout_style4.findViewById<CustomTextView>(R.id.tv_style4_text3).text =
                    edt_watermark.text.toString().trim()
            }
        } else if (selectedWatermark == 5) {
            if (selectedTextPos == 0) {
                include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text1).text =
                    edt_watermark.text.toString().trim()

                // Resizes style 5's background to the text length, testing the largest threshold
                // first so the first match wins. The length is that of the untrimmed editor text.
                // 18 characters fail the 25 and 20 checks and match > 15, giving height 250 and
                // width 280. Exactly 10 falls to the smallest size, 160 by 190.
                when {
                    edt_watermark.text.toString().length > 25 -> {
                        include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.height = 350
                        include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.width = 420
                    }
                    edt_watermark.text.toString().length > 20 -> {
                        include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.height = 300
                        include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.width = 340
                    }
                    edt_watermark.text.toString().length > 15 -> {
                        include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.height = 250
                        include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.width = 280
                    }
                    edt_watermark.text.toString().length > 10 -> {
                        include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.height = 200
                        include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.width = 230
                    }
                    else -> {
                        include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.height = 160
                        include_layout_style5.findViewById<ImageView>(R.id.iv_style5).layoutParams.width = 190
                    }
                }

            } else {
                include_layout_style5.findViewById<CustomTextView>(R.id.tv_style5_text2).text =
                    edt_watermark.text.toString().trim()
            }
        } else if (selectedWatermark == 6) {
            if (selectedTextPos == 0) {
                include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text1).text =
                    edt_watermark.text.toString().trim()
            } else if (selectedTextPos == 1) {
                include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text2).text =
                    edt_watermark.text.toString().trim()
            } else {
                include_layout_style6.findViewById<CustomTextView>(R.id.tv_style6_text3).text =
                    edt_watermark.text.toString().trim()
            }
        } else if (selectedWatermark == 7) {
            if (selectedTextPos == 0) {
                include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text1).text =
                    edt_watermark.text.toString().trim()
            } else {
                include_layout_style7.findViewById<CustomTextView>(R.id.tv_style7_text2).text =
                    edt_watermark.text.toString().trim()
            }
        } else if (selectedWatermark == 8) {
            include_layout_style8.findViewById<CustomTextView>(R.id.tv_style8_text1).text =
                edt_watermark.text.toString().trim()
        } else {
            // pvColor is still 0 if setColor never ran, so the rebuilt PaintView uses black
            // instead.
            if (pvColor == 0) {
                pvColor = Color.BLACK
            }
            if (selectedTextPos == 0) {
                // The PaintView text is stored trimmed and passed through addPreSpaces before a
                // new view replaces the old one. setColor rebuilds from this stored value, so the
                // text survives later colour changes.
                pvText = edt_watermark.text.toString().trim()
                pvText = ApplicationUtils.addPreSpaces(pvText)
                pv = PaintView(this, pvColor, pvText)
                include_layout_style.findViewById<RelativeLayout>(R.id.rl_tv1).removeAllViews()
                include_layout_style.findViewById<RelativeLayout>(R.id.rl_tv1).addView(pv)
            } else if (selectedTextPos == 1) {
                include_layout_style0.findViewById<CustomTextView>(R.id.tv_style0_text2).text =
                    edt_watermark.text.toString().trim()
            } else {
                // The bottom text follows the same store-and-rebuild path, using PaintViewBottom
                // in rl_tv2.
                pvTextBottom = edt_watermark.text.toString().trim()
                pvTextBottom = ApplicationUtils.addPreSpaces(pvTextBottom)
                pvBottom = PaintViewBottom(this, pvColor, pvTextBottom)
                include_layout_style00.findViewById<RelativeLayout>(R.id.rl_tv2).removeAllViews()
                include_layout_style00.findViewById<RelativeLayout>(R.id.rl_tv2).addView(pvBottom)
            }
        }
    }

    /**
     * Forwards only the camera and gallery request codes to GalleryCameraHandlingManager. Other
     * results end after the base class call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // camera and gallery request codes
        when (requestCode) {
            AppConstant.REQUEST_CODE.CAPTURE_IMAGE, AppConstant.REQUEST_CODE.GALLARY_IMAGE -> GalleryCameraHandlingManager.getInstance().onActivityResult(
                requestCode, resultCode, data
            )
        }

    }

    /**
     * Only the camera and gallery permission codes are forwarded to GalleryCameraHandlingManager.
     * Other codes end after the base class call.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // permission requests made for the camera / gallery picker
        when (requestCode) {
            AppConstant.REQUEST_CODE.CAMERA_PERMISSION, AppConstant.REQUEST_CODE.GALLERY_PERMISSION -> GalleryCameraHandlingManager.getInstance()
                .onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Asks before removing the watermark. setCancelable(false) means only OK or Cancel can close
     * the dialog. OK hides the overlay, the saved image and the colour and remove controls, and
     * clears selectedWatermark. With rl_style gone, tv_next shows the add-watermark error until
     * another pick.
     */
    private fun showRemoveWatermarkDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.inflater_dialog)
        dialog.findViewById<CustomTextView>(R.id.tv_message).text = getString(R.string.remove_watermark_warning)
        val tv_ok = dialog.findViewById<CustomTextView>(R.id.tv_ok)
        val tv_cancel = dialog.findViewById<CustomTextView>(R.id.tv_cancel)
        tv_cancel.visibility = View.VISIBLE
        tv_ok.setOnClickListener {
            findViewById<FrameLayout>(R.id.zoom_view).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_watermark).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_color).visibility = View.GONE
            findViewById<ColorSeekBar>(R.id.color_seek_bar).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_remove_watermark).visibility = View.GONE
            findViewById<CustomFrameLayout>(R.id.rl_style).visibility = View.GONE
            // Only selectedWatermark is reset. isSavedWatermark and selectedView keep their values
            // until the next pick.
            selectedWatermark = -1
            dialog.dismiss()
        }

        tv_cancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Caps edt_watermark at allowedLength. With allowedLength 5, typing a sixth character gives
     * length 6 >= 6. A toast shows the limit, the text becomes its first 5 characters and the
     * cursor moves to the end. That setText runs the watcher again, but at length 5 it does
     * nothing, so there is no loop.
     */
    private fun setTextLimit() {
        edt_watermark.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                val currentPlainText = edt_watermark.text.toString()
                if (currentPlainText.length >= (allowedLength + 1)) {
                    showToast(getString(R.string.limit_reached) + "(" + allowedLength + ") " + getString(R.string.limit_reached2))
                    edt_watermark.setText(currentPlainText.substring(0, allowedLength))
                    edt_watermark.setSelection(allowedLength)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Requests one page of 10 saved watermarks starting at skip. If ApiClient.getRequest() returns
     * null, no call is made. The reply is matched to its request only through the skip field, so
     * skip has to keep its value until onSuccess runs.
     */
    private fun getSavedWatermarksList() {
        val savedWatermarks = ApiClient.getRequest()?.getSavedWatermarks(skip, 10)
        savedWatermarks?.enqueue(object : ApiCallback<SavedWatermarkResponse>(this) {
            override fun onSuccess(response: SavedWatermarkResponse?) {
                // A first page starts a new list and a later page appends to it. A null or empty
                // watermarkList adds nothing, but the empty-state views below are still updated.
                if (skip == 0) {
                    savedWatermarkList = ArrayList()
                }
                if (response != null && response.watermarkList != null && response.watermarkList.size > 0) {
                    savedWatermarkList.addAll(response.watermarkList)
                }
                // The empty label depends on the whole list, not on this page, so an empty later
                // page leaves the loaded rows on screen.
                if (savedWatermarkList.size > 0) {
                    include_saved_watermarks.findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility = View.GONE
                    include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility = View.VISIBLE
                    setAdapter()
                } else {
                    include_saved_watermarks.findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility = View.VISIBLE
                    include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility = View.INVISIBLE
                }
            }

            // Errors are ignored: no message appears, and the list and panel stay as they were.
            override fun onError(apiError: ErrorBase?) {
            }

        })
    }

    private fun setAdapter() {
        // Later pages extend the same list in place, so the existing adapter is only notified. At
        // skip 0 onSuccess or onResume has created a new list object, so a new adapter is built
        // over it.
        if (skip > 0 && adapterSavedWatermarks != null) {
            adapterSavedWatermarks!!.notifyDataSetChanged()
        } else {
            adapterSavedWatermarks = AdapterSavedWatermarks(this, savedWatermarkList, this)
            include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks)
                ?.adapter = adapterSavedWatermarks
        }
    }

    /**
     * Gives the saved-watermarks RecyclerView a new horizontal layout manager and one
     * endless-scroll listener bound to it.
     */
    private fun paginationScrollListener() {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks)
            ?.layoutManager = layoutManager
        // onResume runs this each time: the previous listener goes, so one scroll loads one page.
        include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks)
            ?.clearOnScrollListeners()
        include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks)
            ?.addOnScrollListener(object :
                EndlessRecyclerViewScrollListener(layoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int) {
                    // The next offset is the number of rows already held. After a first page of
                    // 10, skip becomes 10 and the request asks for items from 10 on.
                    skip = savedWatermarkList.size
                    getSavedWatermarksList()
                }
            })
    }

    /**
     * One dialog serves three messages chosen by fromSave. 0 confirms deleting the saved watermark
     * at position. 1 offers to save the current style before sharing. Any other value shows msg
     * with OK only. Back and outside taps cannot dismiss it, so one of its buttons must close it.
     */
    private fun showDeleteWatermarkDialog(position: Int, fromSave: Int, msg: String) {
        val customDialog = Dialog(this)
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.inflater_dialog)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        // The dialog is shown before its texts are set. Its views exist once setContentView has
        // run, so they can still be filled in after show.
        customDialog.show()

        val tv_message = customDialog.findViewById<CustomTextView>(R.id.tv_message)
        val tv_cancel = customDialog.findViewById<CustomTextView>(R.id.tv_cancel)
        val tv_ok = customDialog.findViewById<CustomTextView>(R.id.tv_ok)
        tv_cancel.visibility = View.VISIBLE

        if (fromSave == 0) {
            tv_message.text = getString(R.string.delete_watermark_msg)
            tv_cancel.text = getString(R.string.cancel)
            tv_ok.text = getString(R.string.ok)
        } else if (fromSave == 1) {
            tv_message.text = getString(R.string.save_watermark)
            tv_cancel.text = getString(R.string.never_mind)
            tv_ok.text = getString(R.string.save)
        } else {
            // Mode 2 shows a message from the server, so only OK is offered.
            tv_cancel.visibility = View.GONE
            tv_message.text = msg
            tv_ok.text = getString(R.string.ok)
        }
        // Cancel always closes the dialog. In save mode (1) it still goes on to share a screenshot
        // of rl_zoom_view, so declining the save does not block Next.
        tv_cancel.setOnClickListener {
            customDialog.dismiss()
            if (fromSave == 1) {
                val file = BitmapUtils.takeScreenshot(rl_zoom_view, this)
                val intentShare = Intent(this, SaveShareActivity::class.java)
                intentShare.putExtra(
                    AppConstant.INTENT_EXTRAS.IMAGE_PATH,
                    file.absolutePath
                )
                startActivity(intentShare)
            }
        }
        // OK deletes the saved watermark on the backend (0), saves (1), or after the save message
        // goes on to share (2).
        tv_ok.setOnClickListener(DeleteWatermarkClickListener(this, customDialog, fromSave, position))
    }

    /**
     * Uploads the currently shown style as an image. A progress bar covers the request, and both
     * callbacks dismiss it. A success reply with a message opens dialog mode 2. An error with a
     * message shows it in a validation dialog. Replies without a message show nothing more.
     */
    fun saveWatermark() {
        showProgressBar(this)
        // The screenshot is of selectedView, the style layout on its own. The share path instead
        // captures rl_zoom_view, which includes the photo.
        val file = BitmapUtils.takeScreenshot(selectedView, this)
        val file_body = RequestBody.create(
            MediaType.parse("multipart/form-data"), file
        )
        // The part is sent under the form field image. Its file name is built from
        // java.sql.Timestamp's string form of the current time, so uploads in different
        // milliseconds get different names.
        val image = MultipartBody.Part.createFormData(
            "image",
            "image" + Timestamp(System.currentTimeMillis()).toString() + ".png",
            file_body
        )
        val saveWatermark = ApiClient.getRequest()?.saveWatermark(image)
        saveWatermark?.enqueue(object : ApiCallback<SavedWatermarkResponse>(this) {
            override fun onSuccess(response: SavedWatermarkResponse?) {
                dismissProgressBar()
                if (response != null && !TextUtils.isEmpty(response.message)) {
                    showDeleteWatermarkDialog(0, 2, response.message)
                }
            }

            override fun onError(apiError: ErrorBase?) {
                dismissProgressBar()
                if (apiError != null && !TextUtils.isEmpty(apiError.msg)) {
                    DialogUtils.showValidationDialog(this@WatermarkActivity, apiError.msg)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if (PreferenceKeeper.getInstance()?.userSubscription == 2) {
            paginationScrollListener()
            // skip must be 0 and the list must exist before the request, so onSuccess treats the
            // reply as a first page. It also means item clicks and onLoadMore always find an
            // initialised list for pro users. This runs on every resume, so the panel is reloaded
            // after returning from the share screen. The panel shows the new list at once, so no
            // row outlives it if the reload is slow or fails.
            skip = 0
            savedWatermarkList = ArrayList()
            setAdapter()
            getSavedWatermarksList()
        }
    }
}
