/*
 * Lets the user place a movable watermark over an image whose file path arrives in the intent,
 * then captures the result and passes it to SaveShareActivity. The watermark is either one of
 * several text-style layouts or a saved image watermark, and both lists report their clicks to
 * onItemClickListener. The shared fields selectedWatermark and selectedTextPos link the touch and
 * click listeners, the text-editing panel, setColor, setTextClick and setInitialText, so each of
 * these acts on the style chosen last. isUpload switches the remove button between removing the
 * watermark and picking an image. For subscription 2, onResume reloads saved watermarks page by
 * page from the API. init must call setDrawables before it reads the lateinit upload drawable.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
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
import com.zalvavik.zalvavik.utils.BitmapUtils
import com.zalvavik.zalvavik.utils.CustomFrameLayout
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.EndlessRecyclerViewScrollListener
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.ImageColorPicker
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.multitouch.MultiTouchListener
import com.zalvavik.zalvavik.view.CustomEditText
import com.zalvavik.zalvavik.view.CustomTextView
import kotlinx.android.synthetic.main.activity_watermark_farmasi_app.*
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Implements ItemClickListener so the style list and the saved-watermark list can send their
 * clicks back to onItemClickListener, which tells them apart by whether card_view is visible.
 */
class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {
    /**
     * Set to true when a saved image watermark is picked and to false when a text style is picked.
     * The tv_next handler reads it so a saved image goes straight to capture, with no save prompt,
     * even for subscription 2.
     */
    var isSavedWatermark = false
    /**
     * Saved watermarks loaded so far. It is replaced by a new list whenever skip is 0, and
     * onItemClickListener indexes it by the clicked position while the card is open. An adapter
     * holds one list instance, so every replacement needs a new adapter from setAdapter.
     */
    lateinit var savedWatermarkList: ArrayList<SavedWatermarkResult>
    /**
     * Built in paginationScrollListener and shared with the endless scroll listener so both read
     * the same scroll position.
     */
    private var layoutManager: LinearLayoutManager? = null
    /**
     * The style layout shown at the moment. showHideViews hides it first, picking a saved
     * watermark hides it, and saveWatermark captures only this view, not the whole photo.
     */
    var selectedView: View? = null

    /**
     * Bitmap decoded from the intent's file. The colour picker's touch handler samples pixels from
     * it. If decoding returns null, the image views stay empty and each sample attempt throws and
     * is caught.
     */
    private var imgBitmap: Bitmap? = null
    /**
     * Set by the text click and touch listeners and read only by setTextClick. Styles with two
     * texts send any value other than 0 to their second text, style 6 ignores it, and style 1
     * writes only when it is 0.
     */
    private var selectedTextPos = 0  //0 for 1st text and so on ...
    /**
     * Last finger-up position of the colour picker, shifted 100 px left and up, used to place the
     * magnifier.
     */
    private var centreX = 0f
    private var centreY = 0f

    private var src: Bitmap? = null
    /**
     * Offset of the next saved-watermark page; the page size is 10. The value 0 means a fresh load
     * that replaces the list. For example, after a first page of 10 rows onLoadMore sets it to 10
     * and requests rows 10 to 19.
     */
    private var skip = 0
    /**
     * -1 means no numbered style is chosen. setColor sends it, and any value outside 1 to 8, to
     * its else branch.
     * -1 means no watermark is selected, which lets the remove button open the image picker.
     * -1 means no text has been touched yet. setTextClick treats it like 0 and writes into the
     * style0 text.
     * -1 means no watermark is chosen. setInitialText has no branch for -1, so -1 and any other
     * value outside 0..7 fall into its style8 branch.
     */
    private var selectedWatermark: Int = -1
    /**
     * Decides whether the remove button removes the watermark (false) or uploads an image (true).
     * True while the remove button offers upload. It is set back to true together with the upload
     * label and icon after a removal.
     */
    var isUpload = true

    /**
     * White-tinted remove icon, shown on iv_remove whenever a watermark is on screen (isUpload
     * false). It is lateinit, so setDrawables must run before any handler reads it.
     */
    lateinit var wrappedDrawableRemove: Drawable
    /**
     * White-tinted upload icon, shown on iv_remove in upload mode, at start and after a removal.
     * It is never placed on iv_upload, which gets the crosshair icon instead.
     */
    private lateinit var wrappedDrawableUpload: Drawable

    /**
     * Largest number of characters the text watcher from setTextLimit lets edt_watermark hold.
     * Each text click listener sets it before it pre-fills the field, because setText runs the
     * watcher at once with whatever limit is current.
     */
    private var allowedLength = 5



    /**
     * The info dialog is shown before init builds the screen, so it opens on every creation of the
     * activity, including recreation after a configuration change.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watermark_farmasi_app)
        DialogUtils.showValidationDialog(this, getString(R.string.watermark_info))
        init()
    }

    private fun init() {
        savedWatermarkList = ArrayList()
        val imagePath = intent.getStringExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH)
        var imageFile = File(imagePath)
        setDrawables()
        setStyleRecycler()
        setClickListeners()
        setTouchListeners()
        // Subscription 1 shows the badge on the remove button. setStyleRecycler has already set it
        // for that case, so this only repeats it.
        if (PreferenceKeeper.getInstance()?.userSubscription == 1) {
            iv_remove_pro.visibility = View.VISIBLE
        }
        // The button starts in upload mode, matching isUpload's initial true. onItemClickListener
        // and the remove dialog later swap the label and icon.
        tv_remove_watermark.setText(getString(R.string.upload_watermark))
        iv_remove.setImageDrawable(wrappedDrawableUpload)
        // Each colour change from the seek bar goes to setColor, which colours only the style that
        // selectedWatermark names at that moment.
        color_seek_bar.setOnColorChangeListener(object : ColorSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                setColor(color)
            }
        })

        // Makes the watermark overlay draggable. Other handlers replace this listener with a fresh
        // MultiTouchListener, or with null while the on-image colour picker is open, so drags go
        // to the picker instead.
        rl_style.setOnTouchListener(MultiTouchListener())

        // Starting overlay size, 1200 by 400 px, with negative margins that let it reach past the
        // parent's edges. The layout listener below overwrites the size with the image view's
        // size, and choosing a style resets it to these values.
        val params = FrameLayout.LayoutParams(1200, 400)
        params.setMargins(-50, -50, -250, -250)
        rl_style.setLayoutParams(params)
        // When the bitmap is null, nothing in this block runs: no image is shown and the overlay
        // is never resized to match.
        imgBitmap = AppUtils.getBitmapFromFile(imageFile)
        if (imgBitmap != null) {
            iv_design.setImageBitmap(imgBitmap)
            image_color_picker.setImageBitmap(imgBitmap)
            image_color_picker.setRadius(25)
            image_color_picker.setMFactor(3)
            iv_design.clearAspectRatio()
            // The image view's size is unknown until layout, so a one-shot global layout listener
            // copies it after the first layout pass.
            val vto: ViewTreeObserver = iv_design.getViewTreeObserver()
            if (vto.isAlive) {
                vto.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed first so later layout passes, such as those set off by changing
                        // these params, don't run the resize again.
                        iv_design.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                        // Makes zoom_view and the watermark overlay exactly as large as the
                        // displayed image, so dragging and capture work over the image area.
                        zoom_view.getLayoutParams().width = iv_design.width
                        zoom_view.getLayoutParams().height = iv_design.height
                        rl_style.getLayoutParams().height = iv_design.height
                        rl_style.getLayoutParams().width = iv_design.width
                    }
                })
            }
        }

        // Runs for every touch event on the picker. It samples the colour under the picker's
        // centre, not under the finger, then moves the magnifier only when the finger lifts.
        image_color_picker.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                try {
                    // Map the picker centre from view coordinates to bitmap coordinates
                    val viewCoordinateToBitmap = Matrix()
                    // imageMatrix maps bitmap pixels to view pixels, so its inverse maps the
                    // picker centre back into the bitmap. For example, a 2000 px bitmap shown 1000
                    // px wide has scale 0.5, and a centre at view x 300 becomes bitmap x 600.
                    image_color_picker.imageMatrix.invert(viewCoordinateToBitmap)

                    val point = floatArrayOf(
                        ImageColorPicker.mCenterX,
                        ImageColorPicker.mCenterY
                    )
                    viewCoordinateToBitmap.mapPoints(point)
                    val x = point[0]
                    val y = point[1]

                    // getPixel throws when the mapped point is outside the bitmap, such as a
                    // negative x or one equal to the width, and !! throws when imgBitmap is null.
                    // The catch below absorbs both, so the colour is left unchanged.
                    val pixelcolor = imgBitmap!!.getPixel(x.toInt(), y.toInt())
                    setColor(pixelcolor)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("Exception", "" + Unit)
                }
                // Finger up places the magnifier 100 px left of and above the touch point; lifting
                // at (400, 600) puts it at (300, 500). Any other action, including a move, hides
                // it.
                if (event?.action == MotionEvent.ACTION_UP) {
                    centreX = event.x - 100
                    centreY = event.y - 100

                    iv_magnifier.x = centreX
                    iv_magnifier.y = centreY
                    iv_magnifier.visibility = View.VISIBLE

                } else {
                    iv_magnifier.visibility = View.GONE
                }
                // Returning false leaves the event unconsumed, so the picker's own touch handling
                // still receives it.
                return false
            }
        })

        // Attaches the single text watcher that enforces allowedLength for the whole activity
        // lifetime.
        setTextLimit()
        // Any subscription value other than 2, including a missing preference, shows the badge on
        // the saved-watermarks button.
        if (PreferenceKeeper.getInstance()?.userSubscription != 2) {
            iv_saved_watermarks_pro.visibility = View.VISIBLE
        } else {
            iv_saved_watermarks_pro.visibility = View.GONE
        }
    }

    /**
     * Builds the list of style preview drawables in the order onItemClickListener expects.
     * Subscription 1 gets the free style at index 0 followed by nine styles, 10 items in all; any
     * other value gets the nine styles alone. An appLang of "en" picks one set and any other
     * value, null included, picks the other.
     */
    private fun setStyleRecycler() {
        val list = ArrayList<Int>()
        // The free-style drawable occupies position 0 only here, which is why onItemClickListener
        // lets subscription 1 use position 0 alone.
        if (PreferenceKeeper.getInstance()?.userSubscription == 1) {
            list.add(R.drawable.farmasi_free)
            if (PreferenceKeeper.getInstance()?.appLang.equals("en")) {
                list.add(R.drawable.style_1_farmasi_app)
                list.add(R.drawable.style_2_farmasi_app)
                list.add(R.drawable.style_3_farmasi_app)
                list.add(R.drawable.style_4_farmasi_app)
                list.add(R.drawable.style_5_farmasi_app)
                list.add(R.drawable.style_6_farmasi_app)
                list.add(R.drawable.style_7_farmasi_app)
                list.add(R.drawable.style_8_farmasi_app)
                list.add(R.drawable.style_9_farmasi_app)
            } else {
                list.add(R.drawable.style_1_farmasi_spanish)
                list.add(R.drawable.style_2_farmasi_spanish)
                list.add(R.drawable.style_3_farmasi_spanish)
                list.add(R.drawable.style_4_farmasi_spanish)
                list.add(R.drawable.style_5_farmasi_spanish)
                list.add(R.drawable.style_6_farmasi_spanish)
                list.add(R.drawable.style_7_farmasi_spanish)
                list.add(R.drawable.style_8_farmasi_spanish)
                list.add(R.drawable.style_9_farmasi_spanish)
            }
            // Shows both pro badges for subscription 1. The else branch hides them, so the badges
            // follow the subscription each time the list is built.
            iv_remove_pro.visibility = View.VISIBLE
            iv_upload_pro.visibility = View.VISIBLE
        } else {
            if (PreferenceKeeper.getInstance()?.appLang.equals("en")) {
                list.add(R.drawable.style_1_farmasi_app)
                list.add(R.drawable.style_2_farmasi_app)
                list.add(R.drawable.style_3_farmasi_app)
                list.add(R.drawable.style_4_farmasi_app)
                list.add(R.drawable.style_5_farmasi_app)
                list.add(R.drawable.style_6_farmasi_app)
                list.add(R.drawable.style_7_farmasi_app)
                list.add(R.drawable.style_8_farmasi_app)
                list.add(R.drawable.style_9_farmasi_app)
            } else {
                list.add(R.drawable.style_1_farmasi_spanish)
                list.add(R.drawable.style_2_farmasi_spanish)
                list.add(R.drawable.style_3_farmasi_spanish)
                list.add(R.drawable.style_4_farmasi_spanish)
                list.add(R.drawable.style_5_farmasi_spanish)
                list.add(R.drawable.style_6_farmasi_spanish)
                list.add(R.drawable.style_7_farmasi_spanish)
                list.add(R.drawable.style_8_farmasi_spanish)
                list.add(R.drawable.style_9_farmasi_spanish)
            }
            iv_remove_pro.visibility = View.GONE
            iv_upload_pro.visibility = View.GONE
        }

        // The activity is passed as the click listener, so a tap on a preview comes back to
        // onItemClickListener with its list position.
        val styleAdapter = AdapterWatermarkStyle(this, list, this)
        rv_styles.adapter = styleAdapter
        rv_styles.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Handles clicks from both lists. A view with the iv_close id asks to delete a saved
     * watermark, an open card_view means a saved image watermark was picked, and anything else is
     * a text style chosen by position.
     */
    override fun onItemClickListener(view: View?, pos: Int) {
        if (view != null && view.id == com.farmasi.photoapp.R.id.iv_close) {
            // Type 0 is the delete prompt; pos is the row in savedWatermarkList. The empty message
            // is ignored for that type.
            showDeleteWatermarkDialog(pos, 0, "")
        }
        else {
            val cardView = findViewById<CardView>(R.id.card_view)
            if (cardView.visibility == View.VISIBLE) {
                // A saved watermark was picked: show it as an image instead of a text style
                selectedView?.visibility = View.GONE
                // -1 keeps setColor and setTextClick off every text style while an image watermark
                // is shown, and together with iv_watermark being visible it stops the remove
                // button from opening the image picker.
                selectedWatermark = -1
                isSavedWatermark = true
                findViewById<LinearLayout>(R.id.ll_color).visibility = View.GONE
                findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_magnifier).visibility = View.GONE
                // A fresh MultiTouchListener brings dragging back in case the colour picker had
                // cleared rl_style's touch listener.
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
                // From here on the remove button opens the removal dialog instead of the image
                // picker.
                isUpload = false
                // Closes the saved-watermarks card and its dimmed background once a choice is
                // made.
                findViewById<CardView>(R.id.card_view).visibility = View.GONE
                findViewById<View>(R.id.view_bg).visibility = View.GONE
                // Resets the overlay to the 1200 by 400 px starting size, replacing the
                // image-sized dimensions set after the first layout.
                val params = FrameLayout.LayoutParams(1200, 400)
                params.leftMargin = -50
                params.topMargin = -50
                params.bottomMargin = -250
                params.rightMargin = -250

                findViewById<CustomFrameLayout>(R.id.rl_style).layoutParams = params
                // Glide loads the saved image into iv_watermark and shows the placeholder while it
                // loads. pos must index savedWatermarkList, the list this card's adapter was built
                // with.
                Glide.with(this).load(savedWatermarkList[pos].image).apply(
                    RequestOptions().placeholder(R.drawable.placeholder)
                ).into(
                    findViewById(R.id.iv_watermark)
                )
            } else {
                // Subscription 1 may use only position 0, the free style. Any higher position
                // shows the pro dialog and returns before any view changes. A missing subscription
                // skips this block.
                PreferenceKeeper.getInstance()?.userSubscription?.let {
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
                // Closes the colour tools and restores dragging before the new style is shown.
                findViewById<ColorSeekBar>(R.id.color_seek_bar).visibility = View.GONE
                findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_magnifier).visibility = View.GONE
                findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(
                    MultiTouchListener()
                );

                isSavedWatermark = false
                // The list position becomes the style number. With nine items for subscription 2,
                // position 0 selects include_layout_style and positions 1 to 8 select
                // include_layout_style1 to include_layout_style8.
                selectedWatermark = pos
                findViewById<LinearLayout>(R.id.ll_upload_watermark).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_color).visibility = View.VISIBLE
                // The badge on the upload-colour button is hidden only for subscription 2.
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

                // Each newly chosen style starts at (100, 100) in the parent, wherever the
                // previous one had been dragged.
                findViewById<CustomFrameLayout>(R.id.rl_style).x = 100F
                findViewById<CustomFrameLayout>(R.id.rl_style).y = 100F

                // selectedWatermark is already set above, so setColor applies the seek bar's
                // current colour to the new style and it doesn't keep an older colour.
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
                // Only subscription 2 gets a layout per position. For example, position 3 shows
                // include_layout_style3, and positions 0 and 9 or more fall to
                // include_layout_style. Every other subscription value shows
                // include_layout_free_style1 whatever the position.
                if (subscription != null && subscription == 2) {
                    when (pos) {
                        1 -> {
                            // Storing the target in selectedView first is harmless: showHideViews
                            // hides selectedView and then shows its argument last, so the new
                            // layout ends up visible.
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

                // For subscription 2 this puts back the default texts of the chosen style, so text
                // the user had typed into that style is lost when it is picked again.
                setInitialText()
            }
        }
    }

    /**
     * Hides all ten style layouts and the current selectedView, then shows the given view. Because
     * the argument is shown last, it stays visible even if it is one of the hidden ones. Called
     * with zoom_view it clears every style and leaves zoom_view visible.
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

    // Applies the colour to the text and icons of the currently selected watermark style
    private fun setColor(color: Int) {
        // Which views get the colour depends on selectedWatermark. For example, 3 colours style3's
        // two texts, and 7 colours style7's two texts and its icon. Styles 1, 2 and 7 also replace
        // their icon with a freshly tinted copy.
        when {
            selectedWatermark == 1 -> {

                // Style 1 is coloured only when the subscription isn't 1; for subscription 1 a
                // colour change while style 1 is selected does nothing.
                if (PreferenceKeeper.getInstance()?.userSubscription != 1)
                {
                findViewById<View>(R.id.include_layout_style1).findViewById<CustomTextView>(R.id.tv_style1_farmasi_text1).setTextColor(color)
                // Loads the icon again and tints it with the chosen colour, replacing the
                // black-tinted icon set by setDrawables. !! throws if the resource can't be
                // loaded.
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

                // The else branch serves 0, -1 and any other value outside 1 to 8. Subscription 1
                // tints the free-style image, and every other subscription colours the style0
                // text.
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
     * Loads nine drawables, wraps them with DrawableCompat so tints apply on every API level, and
     * tints the toolbar icons white and the icons inside style layouts black. The upload and
     * remove icons are kept in fields for the remove button to swap between.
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

        // Each !! throws NullPointerException on startup if a resource can't be loaded.
        val wrappedDrawableFonts = DrawableCompat.wrap(drawableFonts!!)
        val wrappedDrawableColor = DrawableCompat.wrap(drawableColor!!)
        wrappedDrawableUpload = DrawableCompat.wrap(drawableUpload!!)
        wrappedDrawableRemove = DrawableCompat.wrap(drawableRemove!!)
        val wrappedDrawableSave = DrawableCompat.wrap(drawableSave!!)

        val wrappedDrawableOpacity = DrawableCompat.wrap(drawableOpacity!!)

        val wrappedDrawable1 = DrawableCompat.wrap(drawable1!!)

        val wrappedDrawable2 = DrawableCompat.wrap(drawable2!!)

        val wrappedDrawable3 = DrawableCompat.wrap(drawable3!!)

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
        // iv_upload shows the crosshair icon, which belongs to the on-image colour picker button,
        // not the upload icon.
        findViewById<ImageView>(R.id.iv_upload).setImageDrawable(wrappedDrawableOpacity)
        // iv_remove starts with the remove icon, but init replaces it right away with the upload
        // icon to match isUpload being true.
        findViewById<ImageView>(R.id.iv_remove).setImageDrawable(wrappedDrawableRemove)

        // Style icons start black; setColor replaces them with tinted copies later.
        findViewById<View>(R.id.include_layout_style1).findViewById<ImageView>(R.id.iv_style1_farmasi).
            setImageDrawable(wrappedDrawable1)

        findViewById<View>(R.id.include_layout_style2).findViewById<ImageView>(R.id.iv_style2_farmasi).
            setImageDrawable(wrappedDrawable2)

        findViewById<View>(R.id.include_layout_style7).findViewById<ImageView>(R.id.iv_style7_farmasi).
            setImageDrawable(wrappedDrawable3)
    }

    /**
     * The zoom view is toggled before the camera or gallery dialog opens. A SelectImageDialogListener
     * built with this activity is passed to the dialog.
     */
    private fun selectImage() {
        // Passing zoom_view hides every style layout and the previous selectedView while leaving
        // zoom_view visible, so no text style shows while an image is being chosen.
        showHideViews(findViewById<FrameLayout>(R.id.zoom_view))
        DialogUtils.openDialogCameraGallary(this,
            SelectImageDialogListener(this))
    }

    // Wires up the click and key listeners of the watermark screen's views.
    private fun setClickListeners() {

        // Toggles the on-image colour picker for any subscription other than 1, a missing one
        // included. Opening it clears rl_style's touch listener so drags move the picker, and
        // closing it gives rl_style a fresh MultiTouchListener. Subscription 1 gets the pro dialog
        // instead.
        findViewById<LinearLayout>(R.id.ll_upload_watermark).setOnClickListener {
            if(PreferenceKeeper.instance?.userSubscription==null || PreferenceKeeper.instance?.userSubscription!=1) {
                if (findViewById<ImageColorPicker>(R.id.image_color_picker).visibility == GONE) {
                    findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(null)
                    findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = VISIBLE
                    findViewById<ImageView>(R.id.iv_magnifier).visibility = VISIBLE
                } else {
                    findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = GONE
                    findViewById<ImageView>(R.id.iv_magnifier).visibility = GONE
                    findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(MultiTouchListener())
                }
            }
            else
                DialogUtils.showProDialog(this@WatermarkFarmasiAppActivity, PreferenceKeeper.instance?.appLang)
        }
        // Closes every colour tool and restores dragging; nothing here changes the style list.
        findViewById<LinearLayout>(R.id.ll_styles).setOnClickListener {
            findViewById<ColorSeekBar>(R.id.color_seek_bar).visibility= GONE
            findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = GONE
            findViewById<ImageView>(R.id.iv_magnifier).visibility = GONE
            findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(MultiTouchListener())
        }

        // Subscription 1 gets the pro dialog. Every other value closes the colour tools, but only
        // subscription 2 goes on to open the saved-watermarks card; values such as 0 or a missing
        // preference stop there.
        findViewById<LinearLayout>(R.id.ll_saved_watermarks).setOnClickListener {
            if(PreferenceKeeper.instance?.userSubscription==null || PreferenceKeeper.instance?.userSubscription!=1) {
                findViewById<ColorSeekBar>(R.id.color_seek_bar).visibility= GONE
                findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = GONE
                findViewById<ImageView>(R.id.iv_magnifier).visibility = GONE
                findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(MultiTouchListener())
                if(PreferenceKeeper.instance?.userSubscription==2) {

                    showSavedWatermarks()
                }
            }
            else
            DialogUtils.showProDialog(this@WatermarkFarmasiAppActivity, PreferenceKeeper.instance?.appLang)
        }
        // Tapping the main layout closes the saved-watermarks card and its dimmed background.
        findViewById<RelativeLayout>(R.id.rl_main).setOnClickListener {
            findViewById<CardView>(R.id.card_view).visibility= GONE
            findViewById<View>(R.id.view_bg).visibility= GONE
        }
        // An empty listener still makes the view clickable, so taps inside the card are consumed
        // there and don't reach views beneath it.
        findViewById<View>(R.id.include_saved_watermarks).setOnClickListener {
        }
        // With a watermark shown, the button asks to remove it. In upload mode subscription 1 gets
        // the pro dialog, and other subscriptions open the image picker only when no style is
        // selected and no image watermark is visible.
        findViewById<LinearLayout>(R.id.ll_remove_watermark).setOnClickListener {

            if(!isUpload)
            showRemoveWatermarkDialog()
            else{
               if(PreferenceKeeper.instance?.userSubscription==1)
                DialogUtils.showProDialog(this@WatermarkFarmasiAppActivity, PreferenceKeeper.instance?.appLang)
               else{
                   if(selectedWatermark==-1) {
                       if(findViewById<ImageView>(R.id.iv_watermark).visibility== GONE)
                       selectImage()
                   }
               }
            }
        }

        // Hides the text panel and keyboard, then setTextClick copies the trimmed field text into
        // the target that selectedWatermark and selectedTextPos name. tv_done is visible only
        // while the field is non-empty, as set by setTextLimit.
        findViewById<CustomTextView>(R.id.tv_done).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility = GONE
            DialogUtils.hideKeyboard(findViewById<RelativeLayout>(R.id.rl_header), this)
            setTextClick()
        }

        // The empty listener makes the text panel consume taps, so they don't fall through to the
        // views beneath it.
        findViewById<RelativeLayout>(R.id.rl_enter_text).setOnClickListener {
        }

        // Closes the colour picker and magnifier and restores dragging before deciding whether to
        // capture.
        findViewById<CustomTextView>(R.id.tv_next).setOnClickListener {

            findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = GONE
            findViewById<ImageView>(R.id.iv_magnifier).visibility = GONE
            findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(MultiTouchListener())

            // A gone overlay means no watermark is placed, after a removal for example, so a
            // validation dialog appears instead of a capture.
            if (findViewById<CustomFrameLayout>(R.id.rl_style).visibility == GONE)
                DialogUtils.showValidationDialog(
                    this@WatermarkFarmasiAppActivity,
                    getString(R.string.add_watermark_error)
                )
            else {
                // Captures at once unless the subscription is 2 and a text style is shown. That
                // case first shows the save prompt (type 1), whose cancel button does the same
                // capture and whose OK button saves.
                if (PreferenceKeeper.instance?.userSubscription != 2 || isSavedWatermark) {

                    // Captures rl_zoom_view into a file and hands its absolute path to
                    // SaveShareActivity under IMAGE_PATH, the same extra key init reads.
                    val screenshotFile =
                        BitmapUtils.takeScreenshot(findViewById<RelativeLayout>(R.id.rl_zoom_view), this@WatermarkFarmasiAppActivity)

                    val intent = Intent(
                        this@WatermarkFarmasiAppActivity,
                        SaveShareActivity::class.java
                    )
                    intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, screenshotFile.absolutePath)
                    startActivity(intent)
                } else {
                    showDeleteWatermarkDialog(0, 1, "")
                }
            }
        }

        // The back icon finishes right away, skipping the step-by-step closing in onBackPressed.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Shows the seek bar and closes the on-image picker, so only one colour tool is open at a
        // time.
        findViewById<LinearLayout>(R.id.ll_color).setOnClickListener {
            findViewById<ColorSeekBar>(R.id.color_seek_bar).visibility= VISIBLE
            findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = GONE
            findViewById<ImageView>(R.id.iv_magnifier).visibility = GONE
            findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(MultiTouchListener())
        }
        // Enter applies the text like tv_done, but only on key-up and only when the trimmed text
        // isn't blank; returning true consumes the key. Blank text, key-down and other keys return
        // false and go on to the field.
        findViewById<CustomEditText>(R.id.edt_watermark).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // The "enter" key was released
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event?.action == KeyEvent.ACTION_UP) {
                        val et = findViewById<CustomEditText>(R.id.edt_watermark)
                        val text = et.text.toString()
                        if (!TextUtils.isEmpty(text.trim())) {
                            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility = GONE
                            DialogUtils.hideKeyboard(findViewById<RelativeLayout>(R.id.rl_header), this@WatermarkFarmasiAppActivity)
                            setTextClick()
                            // Perform action on key press
                            return true
                        }
                    }
                }
                return false
            }
        })
        // Closes the panel without calling setTextClick, so the edited text is dropped and the
        // watermark keeps its old text.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {

            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= GONE
        }

        // Each text click listener below opens the panel with that text's font, its limit and its
        // current content. selectedWatermark is not set here; the ACTION_DOWN listeners from
        // setTouchListeners set it before the click fires.
        var view = findViewById<View>(R.id.include_layout_style)
        view.findViewById<CustomTextView>(R.id.tv_style0_farmasi_text1).setOnClickListener {
            selectedTextPos = 0
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.olivia_regular))
            // The limit is set before setText, because setText runs the watcher at once and would
            // otherwise cut the text to the previous style's limit.
            allowedLength=35
            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style).findViewById<CustomTextView>(R.id.tv_style0_farmasi_text1).text.toString())

        }
        view = findViewById<View>(R.id.include_layout_style1)
        view.findViewById<CustomTextView>(R.id.tv_style1_farmasi_text1).setOnClickListener {
            selectedTextPos = 0

            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.lane_narrow))
            allowedLength=35
            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style1).findViewById<CustomTextView>(R.id.tv_style1_farmasi_text1).text.toString())


        }
        view = findViewById<View>(R.id.include_layout_style2)
        view.findViewById<CustomTextView>(R.id.tv_style2_farmasi_text1).setOnClickListener {
            selectedTextPos = 0
            // Style 2's first two texts allow 20 characters; most other texts allow 35.
            allowedLength=20
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.abhaya_libre_extra_bold))
            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text1).text.toString())

        }
        findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text2).setOnClickListener {
            allowedLength=20
            selectedTextPos = 1
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            // The larger variant uses size 25 instead of 14, for this text alone.
            setEdittextFontLarge(getString(R.string.euphoria_script_regular))
            // Trimming removes the leading space that setInitialText and setTextClick put in front
            // of this text, so it doesn't count against the limit and isn't doubled on the next
            // save.
            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text2).text.toString().trim())
        }
        findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text3).setOnClickListener {
            allowedLength=35
            selectedTextPos = 2
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.notosans_extra_light))
            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text3).text.toString())

        }

        view = findViewById<View>(R.id.include_layout_style3)
        view.findViewById<CustomTextView>(R.id.tv_style3_farmasi_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength=35
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.olivia_regular))
            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style3).findViewById<CustomTextView>(R.id.tv_style3_farmasi_text1).text.toString())

        }
        view.findViewById<CustomTextView>(R.id.tv_style3_farmasi_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength=35
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.notosans_black))

            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style3).findViewById<CustomTextView>(R.id.tv_style3_farmasi_text2).text.toString())

        }
        view = findViewById<View>(R.id.include_layout_style4)
        view.findViewById<CustomTextView>(R.id.tv_style4_farmasi_text1).setOnClickListener {
            selectedTextPos = 0
            // The tightest limit in the screen. Typing a sixth character here makes the watcher
            // cut the text back to 5 and show the limit toast.
            allowedLength=5
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.abhaya_libre_extra_bold))
            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text1).text.toString())

        }
        view.findViewById<CustomTextView>(R.id.tv_style4_farmasi_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength=35
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.lane_narrow))
            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text2).text.toString())

        }
        view.findViewById<CustomTextView>(R.id.tv_style4_farmasi_text3).setOnClickListener {
            selectedTextPos = 2
            allowedLength=35
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.notosans_extra_light))

            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text3).text.toString())

        }
        view = findViewById<View>(R.id.include_layout_style5)
        view.findViewById<CustomTextView>(R.id.tv_style5_farmasi_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength=35
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.league_script))
            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style5).findViewById<CustomTextView>(R.id.tv_style5_farmasi_text1).text.toString())

        }
        view.findViewById<CustomTextView>(R.id.tv_style5_farmasi_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength=35
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.abhaya_libre_regular))
            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style5).findViewById<CustomTextView>(R.id.tv_style5_farmasi_text2).text.toString())

        }
        view = findViewById<View>(R.id.include_layout_style6)
        view.findViewById<CustomTextView>(R.id.tv_style6_farmasi_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength=35
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.poppins_medium))
            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style6).findViewById<CustomTextView>(R.id.tv_style6_farmasi_text1).text.toString())

        }
        view = findViewById<View>(R.id.include_layout_style7)
        view.findViewById<CustomTextView>(R.id.tv_style7_farmasi_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength=35
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.abhaya_libre_regular))

            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style7).findViewById<CustomTextView>(R.id.tv_style7_farmasi_text1).text.toString())

        }
        view.findViewById<CustomTextView>(R.id.tv_style7_farmasi_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength=35
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.abhaya_libre_regular))
            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style7).findViewById<CustomTextView>(R.id.tv_style7_farmasi_text2).text.toString())

        }

        view = findViewById<View>(R.id.include_layout_style8)
        view.findViewById<CustomTextView>(R.id.tv_style8_farmasi_text1).setOnClickListener {
            selectedTextPos = 0
            allowedLength=35
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.notosans_extra_bold))
            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style8).findViewById<CustomTextView>(R.id.tv_style8_farmasi_text1).text.toString())

        }
        view.findViewById<CustomTextView>(R.id.tv_style8_farmasi_text2).setOnClickListener {
            selectedTextPos = 1
            allowedLength=35
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.notosans_extra_light))

            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style8).findViewById<CustomTextView>(R.id.tv_style8_farmasi_text2).text.toString())
        }
    }

    /**
     * Each listener acts only on ACTION_DOWN and returns false, so the click listener from
     * setClickListeners still fires afterwards and sees the new selection. Texts without a
     * listener here, such as tv_style2_farmasi_text2 or tv_style3_farmasi_text1, rely on the
     * selectedWatermark value that onItemClickListener set.
     */
    private fun setTouchListeners() {

        // Touching a watermark text selects it as the target for the entered text
        val view_style = findViewById<View>(R.id.include_layout_style)
        view_style.findViewById<CustomTextView>(R.id.tv_style0_farmasi_text1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Selecting 0 sends setColor and setTextClick to their else branches, which handle
                // style0 and, in setColor for subscription 1, the free-style image.
                selectedWatermark = 0
                selectedTextPos = 0
            }
            false
        }

        val view_style1 = findViewById<View>(R.id.include_layout_style1)
        view_style1.findViewById<CustomTextView>(R.id.tv_style1_farmasi_text1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 1
                selectedTextPos = 0
            }
            false
        }

        val view_style2 = findViewById<View>(R.id.include_layout_style2)
        view_style2.findViewById<CustomTextView>(R.id.tv_style2_farmasi_text1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 2
                selectedTextPos = 0
            }
            false
        }
        // tv_style2_farmasi_text3 sets position 2, which is the else branch of style 2 in
        // setTextClick.
        view_style2.findViewById<CustomTextView>(R.id.tv_style2_farmasi_text3).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 2
                selectedTextPos = 2
            }
            false
        }

        val view_style3 = findViewById<View>(R.id.include_layout_style3)
        view_style3.findViewById<CustomTextView>(R.id.tv_style3_farmasi_text2).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 3
                selectedTextPos = 1
            }
            false
        }

        val view_style4 = findViewById<View>(R.id.include_layout_style4)
        view_style4.findViewById<CustomTextView>(R.id.tv_style4_farmasi_text1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 4
                selectedTextPos = 0
            }
            false
        }
        view_style4.findViewById<CustomTextView>(R.id.tv_style4_farmasi_text2).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 4
                selectedTextPos = 1
            }
            false
        }

        val view_style5 = findViewById<View>(R.id.include_layout_style5)
        view_style5.findViewById<CustomTextView>(R.id.tv_style5_farmasi_text1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 5
                selectedTextPos = 0
            }
            false
        }

        val view_style6 = findViewById<View>(R.id.include_layout_style6)
        view_style6.findViewById<CustomTextView>(R.id.tv_style6_farmasi_text1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 6
                selectedTextPos = 0
            }
            false
        }

        val view_style7 = findViewById<View>(R.id.include_layout_style7)
        view_style7.findViewById<CustomTextView>(R.id.tv_style7_farmasi_text1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 7
                selectedTextPos = 0
            }
            false
        }

        val view_style8 = findViewById<View>(R.id.include_layout_style8)
        view_style8.findViewById<CustomTextView>(R.id.tv_style8_farmasi_text1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 8
                selectedTextPos = 0
            }
            false
        }
        view_style8.findViewById<CustomTextView>(R.id.tv_style8_farmasi_text2).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 8
                selectedTextPos = 1
            }
            false
        }
    }


    /**
     * Each back press closes one layer: first the text panel, then the saved-watermarks card with
     * its background, and only then the activity.
     */
    override fun onBackPressed() {
        if (findViewById<RelativeLayout>(R.id.rl_enter_text).visibility == View.VISIBLE) {
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility = View.GONE
        }
        else if (findViewById<CardView>(R.id.card_view).visibility == View.VISIBLE) {
            findViewById<CardView>(R.id.card_view).visibility = View.GONE
            findViewById<View>(R.id.view_bg).visibility = View.GONE
        }
        else
            finish()
    }

    /**
     * Closes the colour picker and restores dragging so a font change never leaves the picker
     * open, then sets the field's typeface by name through CustomEditText.setCTypeFace and its
     * size to 14.
     */
    private fun setEdittextFont(font: String) {
        findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_magnifier).visibility = View.GONE
        findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(MultiTouchListener())

        findViewById<CustomEditText>(R.id.edt_watermark).setCTypeFace(font)
        findViewById<CustomEditText>(R.id.edt_watermark).setTextSize(14f)
    }

    /**
     * Same as setEdittextFont except that it uses size 25, for a text whose font needs more room
     * in the field.
     */
    private fun setEdittextFontLarge(font: String) {
        findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_magnifier).visibility = View.GONE
        findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(MultiTouchListener())

        findViewById<CustomEditText>(R.id.edt_watermark).setCTypeFace(font)
        findViewById<CustomEditText>(R.id.edt_watermark).setTextSize(25f)
    }

    /**
     * Writes the trimmed field text into one text view picked first by selectedWatermark and then
     * by selectedTextPos. For example, 4 with position 2 fills tv_style4_farmasi_text3.
     * Whitespace-only input makes tv_done visible, and trimming then leaves the target blank.
     */
    private fun setTextClick() {
        // Style 1 has one editable text and ignores any position other than 0.
        if (selectedWatermark == 1) {

            if (selectedTextPos == 0) {
                val view_style1 = findViewById<View>(R.id.include_layout_style1)
                view_style1.findViewById<CustomTextView>(R.id.tv_style1_farmasi_text1).setText(findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim())
            }

        }
        else if (selectedWatermark == 2) {
            if (selectedTextPos == 0) {
                val view_style2 = findViewById<View>(R.id.include_layout_style2)
                view_style2.findViewById<CustomTextView>(R.id.tv_style2_farmasi_text1).setText(findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim())
            }
            else if (selectedTextPos == 1) {
                // The HTML entity becomes a non-breaking space in front of the text. Html.fromHtml
                // also parses the user's text, so "a&amp;b" shows as "a&b" and tags like
                // "<b>x</b>" leave only "x".
                val text = "&nbsp;" + findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim()
                val view_style2 = findViewById<View>(R.id.include_layout_style2)
                view_style2.findViewById<CustomTextView>(R.id.tv_style2_farmasi_text2).setText(Html.fromHtml(text).toString())

            } else {
                val view_style2 = findViewById<View>(R.id.include_layout_style2)
                view_style2.findViewById<CustomTextView>(R.id.tv_style2_farmasi_text3).setText(findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim())
            }

        } else if (selectedWatermark == 3) {
            if (selectedTextPos == 0) {

                val view_style3 = findViewById<View>(R.id.include_layout_style3)
                view_style3.findViewById<CustomTextView>(R.id.tv_style3_farmasi_text1).setText(findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim())


            } else {

                val view_style3 = findViewById<View>(R.id.include_layout_style3)
                view_style3.findViewById<CustomTextView>(R.id.tv_style3_farmasi_text2).setText(findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim())


            }

        }
        else if (selectedWatermark == 4) {
            if (selectedTextPos == 0) {

                val view_style4 = findViewById<View>(R.id.include_layout_style4)
                view_style4.findViewById<CustomTextView>(R.id.tv_style4_farmasi_text1).setText(findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim())


            } else if (selectedTextPos == 1) {

                val view_style4 = findViewById<View>(R.id.include_layout_style4)
                view_style4.findViewById<CustomTextView>(R.id.tv_style4_farmasi_text2).setText(findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim())


            } else {
                val view_style4 = findViewById<View>(R.id.include_layout_style4)
                view_style4.findViewById<CustomTextView>(R.id.tv_style4_farmasi_text3).setText(findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim())

            }
        }
        else if (selectedWatermark == 5) {

            if (selectedTextPos == 0) {

                val view_style5 = findViewById<View>(R.id.include_layout_style5)
                view_style5.findViewById<CustomTextView>(R.id.tv_style5_farmasi_text1).text = findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim()

            } else {
                val view_style5 = findViewById<View>(R.id.include_layout_style5)

                view_style5.findViewById<CustomTextView>(R.id.tv_style5_farmasi_text2).text = findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim()

            }
        }
        else if (selectedWatermark == 6) {

            // Style 6 has a single text, so selectedTextPos is not checked.
            val view_style6 = findViewById<View>(R.id.include_layout_style6)
            view_style6.findViewById<CustomTextView>(R.id.tv_style6_farmasi_text1).text = findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim()

        } else if (selectedWatermark == 7) {

            if (selectedTextPos == 0) {
                val view_style7 = findViewById<View>(R.id.include_layout_style7)
                view_style7.findViewById<CustomTextView>(R.id.tv_style7_farmasi_text1).setText(findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim())


            } else {

                val view_style7 = findViewById<View>(R.id.include_layout_style7)
                view_style7.findViewById<CustomTextView>(R.id.tv_style7_farmasi_text2).setText(findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim())
            }

        } else if (selectedWatermark == 8) {
            if (selectedTextPos == 0) {
                val view_style8 = findViewById<View>(R.id.include_layout_style8)
                view_style8.findViewById<CustomTextView>(R.id.tv_style8_farmasi_text1).setText(findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim())

            } else {
                val view_style8 = findViewById<View>(R.id.include_layout_style8)
                view_style8.findViewById<CustomTextView>(R.id.tv_style8_farmasi_text2).setText(findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim())

            }
        } else {

            // Covers 0, -1 and any other value outside 1 to 8, all of which write into the style0
            // text.
            val view_style = findViewById<View>(R.id.include_layout_style)
            view_style.findViewById<CustomTextView>(R.id.tv_style0_farmasi_text1).setText(findViewById<CustomEditText>(R.id.edt_watermark).text.toString().trim())


        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes other than camera and gallery go only to the superclass.
        super.onActivityResult(requestCode, resultCode, data)
        // Camera and gallery picks are handled by the manager
        when (requestCode) {
            AppConstant.REQUEST_CODE.CAPTURE_IMAGE, AppConstant.REQUEST_CODE.GALLARY_IMAGE -> GalleryCameraHandlingManager.getInstance().onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Permission results other than camera and gallery go only to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Gallery and camera permission answers are handled by the manager
        when (requestCode) {
            AppConstant.REQUEST_CODE.CAMERA_PERMISSION,
            AppConstant.REQUEST_CODE.GALLERY_PERMISSION -> GalleryCameraHandlingManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

    /**
     * Cancel action of the removal dialog: it only dismisses the dialog, so the watermark and all
     * state stay as they were.
     */
    private inner class RemoveWatermarkDialogClickListener internal constructor(private val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * The dialog can't be cancelled by back or outside taps, so only its two buttons close it. OK
     * puts the screen back into upload mode: the overlay and colour tools are hidden, the upload
     * label and icon return, and selectedWatermark becomes -1.
     */
    private fun showRemoveWatermarkDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Without a way to cancel, the user must pick OK or cancel, so the screen never stays half
        // reset.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.inflater_dialog)
        val tvMessage = dialog.findViewById<CustomTextView>(com.farmasi.photoapp.R.id.tv_message)
        tvMessage.text = getString(R.string.remove_watermark_warning)
        val tvOk = dialog.findViewById<CustomTextView>(com.farmasi.photoapp.R.id.tv_ok)
        val tvNo = dialog.findViewById<CustomTextView>(R.id.tv_cancel)
        tvNo.visibility = View.VISIBLE
        tvOk.setOnClickListener {
            findViewById<FrameLayout>(R.id.zoom_view).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_watermark).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_color).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_upload_watermark).visibility = View.GONE
            findViewById<ColorSeekBar>(R.id.color_seek_bar).visibility = View.GONE
            findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_magnifier).visibility = View.GONE
            findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(MultiTouchListener())
            // Puts the badge back for subscription 1, since choosing a style had hidden it.
            if (PreferenceKeeper.getInstance()?.userSubscription == 1) {
                findViewById<ImageView>(R.id.iv_remove_pro).visibility = View.VISIBLE
            }
            findViewById<CustomTextView>(R.id.tv_remove_watermark).text = getString(R.string.upload_watermark)
            findViewById<ImageView>(R.id.iv_remove).setImageDrawable(wrappedDrawableUpload)
            isUpload = true
            // Hiding rl_style makes the tv_next handler report that no watermark is placed until a
            // style is picked again.
            findViewById<CustomFrameLayout>(R.id.rl_style).visibility = View.GONE
            selectedWatermark = -1
            dialog.dismiss()
        }
        tvNo.setOnClickListener(RemoveWatermarkDialogClickListener(dialog))
        dialog.show()
    }

    /**
     * Adds the one watcher that keeps edt_watermark within allowedLength and shows tv_done only
     * when the field has text. An empty field makes tv_done INVISIBLE, so it keeps its space in
     * the layout.
     */
    private fun setTextLimit() {
        findViewById<CustomEditText>(R.id.edt_watermark).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                var taskText = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                if (TextUtils.isEmpty(taskText)) {
                    findViewById<CustomTextView>(R.id.tv_done).visibility = View.INVISIBLE
                } else {
                    // Same as length greater than allowedLength. For example, pasting 23
                    // characters with a limit of 20 shows the toast, keeps the first 20 and puts
                    // the cursor after them.
                    if (taskText.length >= allowedLength + 1) {
                        showToast(getString(R.string.limit_reached) + "(" + allowedLength + ") " + getString(R.string.limit_reached2))
                        taskText = taskText.substring(0, allowedLength)
                        // setText runs this watcher again. The second pass finds the text within
                        // the limit and shows tv_done, and the return below only ends the first
                        // pass.
                        findViewById<CustomEditText>(R.id.edt_watermark).setText(taskText)
                        findViewById<CustomEditText>(R.id.edt_watermark).setSelection(allowedLength)
                        return
                    }
                    findViewById<CustomTextView>(R.id.tv_done).visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun setInitialText() {
        // Only subscription 2 resets texts; other subscriptions keep whatever text the layouts
        // already hold.
        if (PreferenceKeeper.getInstance()?.userSubscription == 2) {
            if (selectedWatermark == 0) {
                findViewById<View>(R.id.include_layout_style).findViewById<CustomTextView>(R.id.tv_style0_farmasi_text1).text = getString(R.string.static_your_name)
            } else if (selectedWatermark == 1) {
                findViewById<View>(R.id.include_layout_style1).findViewById<CustomTextView>(R.id.tv_style1_farmasi_text1).text = getString(R.string.static_your_name)
            } else if (selectedWatermark == 2) {
                var yourText = getString(R.string.static_your)
                // toUpperCase without arguments uses the device's default locale.
                yourText = yourText.toUpperCase()
                findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text1).text = yourText
                // The leading space matches the non-breaking space setTextClick puts in front of
                // this text, so the default and edited forms keep the same gap.
                findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text2).text = " " + getString(R.string.static_name)
                findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text3).text = getString(R.string.static_www_web)
            } else if (selectedWatermark == 3) {
                findViewById<View>(R.id.include_layout_style3).findViewById<CustomTextView>(R.id.tv_style3_farmasi_text1).text = getString(R.string.static_name_cap)
                findViewById<View>(R.id.include_layout_style3).findViewById<CustomTextView>(R.id.tv_style3_farmasi_text2).text = getString(R.string.static_web)
            } else if (selectedWatermark == 4) {
                findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text1).text = getString(R.string.static_yn)
                findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text2).text = getString(R.string.static_your_name)
                findViewById<View>(R.id.include_layout_style4).findViewById<CustomTextView>(R.id.tv_style4_farmasi_text3).text = getString(R.string.static_www_web)
            } else if (selectedWatermark == 5) {
                findViewById<View>(R.id.include_layout_style5).findViewById<CustomTextView>(R.id.tv_style5_farmasi_text1).text = getString(R.string.static_your_name)
                findViewById<View>(R.id.include_layout_style5).findViewById<CustomTextView>(R.id.tv_style5_farmasi_text2).text = getString(R.string.static_since)
            } else if (selectedWatermark == 6) {
                findViewById<View>(R.id.include_layout_style6).findViewById<CustomTextView>(R.id.tv_style6_farmasi_text1).text = getString(R.string.static_your_name)
            } else if (selectedWatermark == 7) {
                findViewById<View>(R.id.include_layout_style7).findViewById<CustomTextView>(R.id.tv_style7_farmasi_text1).text = getString(R.string.static_your_name)
                findViewById<View>(R.id.include_layout_style7).findViewById<CustomTextView>(R.id.tv_style7_farmasi_text2).text = getString(R.string.static_business)
            } else {
                var youText = getString(R.string.static_your)
                youText = youText.toUpperCase()
                findViewById<View>(R.id.include_layout_style8).findViewById<CustomTextView>(R.id.tv_style8_farmasi_text1).text = youText
                findViewById<View>(R.id.include_layout_style8).findViewById<CustomTextView>(R.id.tv_style8_farmasi_text2).text = getString(R.string.static_watermark)
            }
        }
    }

    /**
     * Only shows the card and its dimmed background. The rows come from the load that onResume
     * started and from later scroll pages.
     */
    private fun showSavedWatermarks() {
        findViewById<CardView>(R.id.card_view).visibility = View.VISIBLE
        findViewById<View>(R.id.view_bg).visibility = View.VISIBLE
    }

    /*Api call for list of saved watermarks*/
    private fun getSavedWatermarksList() {
        // Requests 10 rows starting at skip. If getRequest returns null, the safe calls skip the
        // request and nothing on screen changes.
        ApiClient.getRequest()?.getSavedWatermarks(skip, 10)
            ?.enqueue(object : ApiCallback<SavedWatermarkResponse>(this) {

                override fun onSuccess(data: SavedWatermarkResponse?) {
                    // A fresh load starts a new list so the first page doesn't pile onto rows from
                    // an earlier load.
                    if (skip == 0)
                        savedWatermarkList = ArrayList()

                    // A null or empty page adds nothing, and rows from earlier pages stay in the
                    // list.
                    if (data != null && data.watermarkList != null && data.watermarkList.size > 0) {
                        savedWatermarkList.addAll(data.watermarkList)
                    }

                    // A non-empty list shows the recycler and binds or refreshes the adapter. An
                    // empty one shows the no-saved-watermarks text and makes the recycler
                    // INVISIBLE.
                    if (savedWatermarkList.size > 0) {
                        findViewById<View>(R.id.include_saved_watermarks)
                            .findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility =
                            View.GONE
                        findViewById<View>(R.id.include_saved_watermarks)
                            .findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility =
                            View.VISIBLE
                        setAdapter()
                    } else {
                        findViewById<View>(R.id.include_saved_watermarks)
                            .findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility =
                            View.VISIBLE
                        findViewById<View>(R.id.include_saved_watermarks)
                            .findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility =
                            View.INVISIBLE
                    }
                }

                // Errors are ignored and the saved-watermarks panel stays as it was.
                override fun onError(error: ErrorBase?) {}

            })
    }

    /**
     * Built over one savedWatermarkList instance. onItemClickListener relies on its positions
     * matching indexes into that same list.
     */
    var adapterSavedWatermarks: AdapterSavedWatermarks? = null

    private fun setAdapter() {
        // Later pages are appended to the list the adapter already holds, so a refresh is enough.
        // When skip is 0 the list may have been replaced, so a new adapter is built and attached.
        if (skip > 0 && adapterSavedWatermarks != null) {
            adapterSavedWatermarks!!.notifyDataSetChanged()
        } else {
            adapterSavedWatermarks =
                AdapterSavedWatermarks(this, savedWatermarkList, this)
            findViewById<View>(R.id.include_saved_watermarks)
                .findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.adapter =
                adapterSavedWatermarks
        }
    }

    private fun paginationScrollListener() {
        // A new horizontal layout manager is made on every call, and the scroll listener below is
        // built with that same instance.
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<View>(R.id.include_saved_watermarks)
            .findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.layoutManager = layoutManager
        // onResume runs this each time: the previous listener goes, so one scroll loads one page.
        findViewById<View>(R.id.include_saved_watermarks)
            .findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.clearOnScrollListeners()
        findViewById<View>(R.id.include_saved_watermarks)
            .findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.addOnScrollListener(object :
                EndlessRecyclerViewScrollListener(layoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int) {
                    // The next request starts right after the rows already loaded; with 20 rows
                    // loaded, skip becomes 20.
                    skip = savedWatermarkList.size
                    getSavedWatermarksList()
                }
            })
    }

    /**
     * Shows the shared dialog in one of three modes set by type: 0 asks to delete the saved
     * watermark at pos, 1 offers to save the current style before sharing, and any other value
     * shows msg with a single OK button. It can't be cancelled by back or outside taps.
     */
    private fun showDeleteWatermarkDialog(pos: Int, type: Int, msg: String) {
        val customDialog = Dialog(this)
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.inflater_dialog)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        customDialog.show()

        val tvMessage = customDialog.findViewById<CustomTextView>(com.farmasi.photoapp.R.id.tv_message)
        val tvCancel = customDialog.findViewById<CustomTextView>(R.id.tv_cancel)
        val tvOk = customDialog.findViewById<CustomTextView>(com.farmasi.photoapp.R.id.tv_ok)
        tvCancel.visibility = View.VISIBLE

        when (type) {
            0 -> {//for delete watermark
                tvMessage.text = getString(R.string.delete_watermark_msg)
                tvCancel.text = getString(R.string.cancel)
                tvOk.text = getString(R.string.ok)
            }
            1 -> {//for save watermark
                tvMessage.text = getString(R.string.save_watermark)
                tvCancel.text = getString(R.string.never_mind)
                tvOk.text = getString(R.string.save)
            }
            else -> {
                // In message mode only OK remains; msg is the server message that saveWatermark
                // passes in.
                tvCancel.visibility = View.GONE
                tvMessage.text = msg
                tvOk.text = getString(R.string.ok)
            }
        }

        // Cancel always dismisses. For the save prompt (type 1) it also captures rl_zoom_view and
        // opens SaveShareActivity without saving, the same path tv_next takes.
        tvCancel.setOnClickListener {
            customDialog.dismiss()
            if (type == 1) {
                val mImageFile = BitmapUtils.takeScreenshot(
                    findViewById<RelativeLayout>(R.id.rl_zoom_view),
                    this@WatermarkFarmasiAppActivity
                )
                val intent =
                    Intent(this@WatermarkFarmasiAppActivity, SaveShareActivity::class.java)
                intent.putExtra(
                    AppConstant.INTENT_EXTRAS.IMAGE_PATH,
                    mImageFile.absolutePath
                )
                startActivity(intent)
            }
        }

        // OK deletes the saved watermark on the backend (0), saves (1), or after the save message
        // goes on to share (2); the list is fetched again on return through onResume.
        tvOk.setOnClickListener(FarmasiDeleteWatermarkClickListener(this, customDialog, type, pos))
    }

    /**
     * Captures only selectedView, the visible style layout, not the photo beneath it, and uploads
     * it as the multipart field "image". The progress bar stays up until one of the callbacks ends
     * it.
     */
    fun saveWatermark() {
        showProgressBar(this)
        val imageFile = BitmapUtils.takeScreenshot(selectedView, this)
        // The captured file becomes the request body as it is; the part's file name joins "image",
        // the current timestamp text and ".png".
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile)
        val body = MultipartBody.Part.createFormData(
            "image",
            "image" + java.sql.Timestamp(System.currentTimeMillis())
                .toString() + ".png", requestFile
        )
        val call = ApiClient.getRequest()?.saveWatermark(body)
        call?.enqueue(object : ApiCallback<SavedWatermarkResponse>(this) {
            override fun onSuccess(data: SavedWatermarkResponse?) {
                dismissProgressBar()
                // A success without a message only hides the progress bar. With a message, the
                // type 2 dialog shows it and OK goes on from there.
                if (data != null && !TextUtils.isEmpty(data.getMessage())) {
                    showDeleteWatermarkDialog(0, 2, data.getMessage())
                }
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
                // Error text from the server appears in a validation dialog; an error without text
                // closes the progress bar silently.
                if (error != null && !TextUtils.isEmpty(error.msg)) {
                    DialogUtils.showValidationDialog(
                        this@WatermarkFarmasiAppActivity,
                        error.msg
                    )
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Only subscription 2 reloads saved watermarks, and it does so on every resume, including
        // the return from SaveShareActivity.
        if (PreferenceKeeper.getInstance()?.userSubscription == 2) {
            // Runs first, so the recycler has its layout manager and a single scroll listener
            // before the adapter and data arrive.
            paginationScrollListener()
            // Resetting skip to 0 makes the request ask for the first page and makes onSuccess
            // replace the list instead of appending to it.
            skip = 0
            // The list is initialized before any fetch or scroll callback reads its size. The panel
            // shows the new list at once, so no row outlives it if the reload is slow or fails.
            savedWatermarkList = ArrayList()
            // With skip 0, setAdapter builds a new adapter over the empty list just created.
            setAdapter()
            getSavedWatermarksList()
        }
    }
}
