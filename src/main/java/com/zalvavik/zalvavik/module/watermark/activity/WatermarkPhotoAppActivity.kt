/*
 * Places a watermark over a photo whose file path arrives in the launching intent. The watermark
 * is a text style picked from a horizontal list, an image chosen through the camera or gallery
 * dialog, or a saved watermark loaded page by page through ApiClient. The field selectedWatermark
 * holds the chosen style position, and onItemClickListener, setColor, setTextClick and
 * setInitialText all branch on it, so it must be set before the others run. Tapping a text view
 * loads that text, its font and its length limit (selectedTextPos, allowedLength) into the shared
 * edit box; the TextWatcher from setTextLimit trims it, and Done or Enter writes it back through
 * setTextClick. Next screenshots rl_zoom_view and hands the file path to SaveShareActivity, first
 * offering to upload the watermark when userSubscription is 2 and the mark is not a saved one,
 * while onResume reloads the saved list for that same value.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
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
import com.zalvavik.zalvavik.utils.BitmapUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.EndlessRecyclerViewScrollListener
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.IDialogUploadListener
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.ZoomView
import com.zalvavik.zalvavik.utils.multitouch.MultiTouchListener
import com.zalvavik.zalvavik.view.CustomTextView

import java.io.File
import java.sql.Timestamp
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_watermark_photo_app.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Both AdapterWatermarkStyle and AdapterSavedWatermarks get this activity as their
 * ItemClickListener, so one onItemClickListener receives taps from the style list and from the
 * saved watermarks panel and tells them apart by whether the panel is open.
 */
class WatermarkPhotoAppActivity: BaseActivity(), ItemClickListener {

    /**
     * Index of the text view inside the current style that the edit box writes to (0, 1 or 2);
     * each text tap handler sets it and setTextClick reads it.
     */
    private var selectedTextPos: Int = 0
    /**
     * True while iv_watermark shows a saved watermark from the panel; the Next button then skips
     * the save prompt, and picking a style sets it back to false.
     */
    var isSavedWatermark = false
    /**
     * Offset sent as the first argument of getSavedWatermarks; 0 makes onSuccess replace the list,
     * and anything above 0 makes it append the page.
     */
    private var skip: Int = 0
    /**
     * Maximum characters the edit box keeps, read by the TextWatcher; every text tap handler sets
     * it before filling the box, so the starting 5 applies only until the first tap.
     */
    private var allowedLength: Int = 5
    /**
     * Kept across pages so that later pages only call notifyDataSetChanged instead of building a
     * new adapter.
     */
    var adapterSavedWatermarks: AdapterSavedWatermarks? = null
    /**
     * Rows of the saved watermarks panel; a reload assigns a new list rather than clearing this
     * one, which is why setAdapter builds a fresh adapter whenever skip is 0.
     */
    lateinit var savedWatermarkList: ArrayList<SavedWatermarkResult>
    /**
     * Created in paginationScrollListener and shared by the saved list's RecyclerView and its
     * endless scroll listener.
     */
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Adapter position of the chosen text style, or -1 when none is shown: at start, after
     * removal, or while a saved watermark is in use; -1 is also one of the two conditions that
     * enable the upload button.
     */
    private var selectedWatermark: Int = -1
    lateinit var src: Bitmap
    /**
     * Include layout of the chosen style; showHideViews hides it before showing another, and
     * saveWatermark screenshots it as the image sent to the backend.
     */
    var selectedView: View? = null
    /**
     * Photo decoded from the intent's file path; the photo is shown and the overlay sized to it
     * only when decoding returns non-null.
     */
    private var imgBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watermark_photo_app)
        // The info dialog is requested before init, so it appears over the screen while the views
        // are wired; init itself has to follow setContentView because every synthetic view
        // reference needs the inflated layout.
        DialogUtils.showValidationDialog(this, getString(R.string.watermark_info))
        init()
    }

    /**
     * Wires the screen in a fixed order: tinted icons, the style list, click and touch listeners,
     * the color callback, the overlay frame, the photo and its size, the text limit watcher and
     * the saved watermarks button. Many of the listeners reach the style include layouts with !!,
     * so those layouts must exist in the inflated layout.
     */
    private fun init(){
        savedWatermarkList = ArrayList()
        val intent = intent
        val imgPath = intent.getStringExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH)
        val file = File(imgPath)

        setDrawables()
        setStyleRecycler()
        setClickListeners()
        setTouchListeners()

        // Every color change from the seek bar goes straight to setColor, which tints only the
        // views of the style selected at that moment.
        color_seek_bar?.setOnColorChangeListener(object : ColorSeekBar.OnColorChangeListener {

            override fun onColorChangeListener(color: Int) {
                setColor(color)
            }
        })

        // rl_style is the frame that holds whichever style layout is visible, and its touches go
        // to a MultiTouchListener.
        rl_style!!.setOnTouchListener(MultiTouchListener())
        // The overlay frame starts at 1200 by 400 pixels with these negative margins;
        // onItemClickListener applies the same values on each pick. Once the photo has been laid
        // out, onGlobalLayout below replaces the width and height with those of the image view.
        val layoutParams = FrameLayout.LayoutParams(1200, 400)
        layoutParams.leftMargin = -50
        layoutParams.topMargin = -50
        layoutParams.bottomMargin = -250
        layoutParams.rightMargin = -250
        rl_style.setLayoutParams(layoutParams)

        // A failed decode gives null, and then the photo stays empty and the overlay keeps the
        // fixed size set above.
        imgBitmap = AppUtils.getBitmapFromFile(file)
        if (imgBitmap != null) {
            iv_design!!.setImageBitmap(imgBitmap)
            iv_design!!.clearAspectRatio()

            //to get width and height of iv_design
            val vto: ViewTreeObserver = iv_design!!.getViewTreeObserver()
            // A listener can only be added to a live observer; width and height are known only
            // after layout, hence the wait for the first global layout pass.
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    // Callback method to be invoked when the global layout state or the visibility of views
                    // within the view tree changes

                    override fun onGlobalLayout() {
                        // Remove a previously installed global layout callback
                        iv_design!!.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                        // The listener removed itself first, so this copy runs once; zoom_view and
                        // rl_style then match the image view's measured size, e.g. an image view
                        // laid out at 1080 by 810 gives both a 1080 by 810 frame.
                        zoom_view.getLayoutParams().width = iv_design!!.getWidth()
                        zoom_view.getLayoutParams().height = iv_design!!.getHeight()
                        rl_style.getLayoutParams().height = iv_design!!.getHeight()
                        rl_style.getLayoutParams().width = iv_design!!.getWidth()

                    }
                })
            }
        }
        setTextLimit()
        // The saved watermarks button is shown only when userSubscription equals 2; a null from
        // PreferenceKeeper is treated like any other value and hides it.
        val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
        if (userSubscription != null && userSubscription == 2) {
            ll_saved_watermarks.visibility = View.VISIBLE
        } else {
            ll_saved_watermarks.visibility = View.GONE
        }
    }


    /**
     * Fills the style picker with drawable previews whose list positions become the pos values in
     * onItemClickListener. With userSubscription 1 there are two previews and the upload button is
     * hidden; for any other value, null included, there are nine and upload is shown.
     */
    private fun setStyleRecycler() {
        val arrayStyles = java.util.ArrayList<Int>()
        val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
        if (userSubscription != null && userSubscription == 1) {
            arrayStyles.add(R.drawable.style_free_photo1)
            arrayStyles.add(R.drawable.style_free_photo2)
            ll_upload_watermark.visibility = View.GONE
        } else {
            arrayStyles.add(R.drawable.style_1_photo)
            arrayStyles.add(R.drawable.style_2_photo)
            arrayStyles.add(R.drawable.style_3_photo)
            arrayStyles.add(R.drawable.style_4_photo)
            arrayStyles.add(R.drawable.style_5_photo)
            arrayStyles.add(R.drawable.style_6_photo)
            arrayStyles.add(R.drawable.style_7_photo)
            arrayStyles.add(R.drawable.style_8_photo)
            arrayStyles.add(R.drawable.style_9_photo)
            ll_upload_watermark.visibility = View.VISIBLE
        }
        // The activity is passed as the click listener, so tapping a preview calls
        // onItemClickListener with its position while card_view is closed.
        val adapterWatermarkStyle = this.let { AdapterWatermarkStyle(it, arrayStyles, this) }
        rv_styles?.setAdapter(adapterWatermarkStyle)
        rv_styles?.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
    }

    /**
     * This function is used to handle touch events of the text
     */
    private fun setTouchListeners() {
        // The touch is not consumed, so clicks on the text still reach their click listeners
        include_layout_style?.findViewById<CustomTextView>(R.id.tv_style0_photo_text1)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
        })
        include_layout_style1?.findViewById<CustomTextView>(R.id.tv_style1_photo_text1)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
        })
        include_layout_style2?.findViewById<CustomTextView>(R.id.tv_style2_photo_text1)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
        })
        include_layout_style2?.findViewById<CustomTextView>(R.id.tv_style2_photo_text2)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
        })
        include_layout_style3?.findViewById<CustomTextView>(R.id.tv_style3_photo_text1)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
        })
        include_layout_style4?.findViewById<CustomTextView>(R.id.tv_style4_photo_text1)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
        })
        include_layout_style4?.findViewById<CustomTextView>(R.id.tv_style4_photo_text2)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
        })
        include_layout_style6?.findViewById<CustomTextView>(R.id.tv_style6_photo_text1)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
        })
        include_layout_style7?.findViewById<CustomTextView>(R.id.tv_style7_photo_text1)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
        })
        include_layout_style8?.findViewById<CustomTextView>(R.id.tv_style8_photo_text1)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
        })
        include_layout_style8?.findViewById<CustomTextView>(R.id.tv_style8_photo_text2)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
        })
    }

    /**
     * Next button. With no overlay (rl_style gone) it only shows an error. When userSubscription
     * is 2 and the mark is a style rather than a saved watermark, it opens the save prompt (type
     * 1), whose buttons are handled in showDeleteWatermarkDialog; otherwise it goes directly to
     * sharing.
     */
    private val saveSharePhotoClickListener = View.OnClickListener {
        if (rl_style?.visibility == View.GONE) {
            DialogUtils.showValidationDialog(this, getString(R.string.add_watermark_error))
        } else {
            val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
            if(userSubscription != null && userSubscription == 2 && !isSavedWatermark){
                showDeleteWatermarkDialog(0, 1, "")
            } else{
                // The screenshot of rl_zoom_view captures the photo and the overlay together, and
                // the absolute path of the resulting file is the only data passed to
                // SaveShareActivity.
                val finalImg = BitmapUtils.takeScreenshot(rl_zoom_view, this).absolutePath
                val intent = Intent(this, SaveShareActivity::class.java)
                intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, finalImg)
                startActivity(intent)
            }
        }
    }

    /**
     * The style tab only closes the color seek bar; the style list itself is not toggled here.
     */
    private val stylesClickListener = View.OnClickListener {
        color_seek_bar?.visibility = View.GONE
    }

    /**
     * A tap on the root layout closes the saved watermarks panel together with its dimmed
     * background.
     */
    private val rootViewClickListener = View.OnClickListener {
        card_view?.visibility = View.GONE
        view_bg?.visibility = View.GONE
    }

    /**
     * Upload opens the camera or gallery dialog only when neither a text style nor an image
     * watermark is on the photo, so the current mark has to be removed first.
     */
    private val uploadWatermarkClickListener = View.OnClickListener {
        if(selectedWatermark == -1 && iv_watermark?.visibility == View.GONE){
            selectImage()
        }
    }

    private val savedWatermarkClickListener = View.OnClickListener {
        color_seek_bar?.visibility = View.GONE
        val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
        // The panel opens only when userSubscription is 2, the same condition that makes its
        // button visible.
        if (userSubscription != null && userSubscription == 2) {
            showSavedWatermarks()
        }
    }

    private val removeWatermarkClickListener = View.OnClickListener {
        showRemoveWatermarkDialog()
    }


    /**
     * Back closes the innermost open layer first: the text editor, then the saved watermarks
     * panel, and only when neither is visible does it finish the activity.
     */
    override fun onBackPressed() {
        if (rl_enter_text?.visibility == View.VISIBLE) {
            rl_enter_text?.visibility = View.GONE
        } else if(card_view?.visibility == View.VISIBLE){
            card_view?.visibility = View.GONE
            view_bg?.visibility = View.GONE
        } else {
            finish()
        }
    }

    /**
     * Handles taps from both adapters. Otherwise, card_view's visibility tells the source: an open
     * panel means a saved row was tapped and its image replaces any text style, while a closed
     * panel means a preview in the style list was tapped.
     */
    override fun onItemClickListener(view: View?, pos: Int) {
        // A tap on iv_close asks to delete that saved row; pos is passed through as the row, and
        // type 0 selects the delete wording.
        if (view?.id == R.id.iv_close)
            showDeleteWatermarkDialog(pos, 0, "")
        else{
            if (card_view?.visibility == View.VISIBLE) {
                if (selectedView != null) {
                    // The previous style layout is hidden because a saved watermark is shown in
                    // iv_watermark instead, and selectedWatermark -1 keeps setColor, setTextClick
                    // and the upload button from acting on a style.
                    selectedView!!.visibility = View.GONE
                }
                selectedWatermark = -1
                isSavedWatermark = true
                rl_style?.visibility = View.VISIBLE
                zoom_view?.visibility = View.VISIBLE
                iv_watermark?.visibility = View.VISIBLE
                ll_remove_watermark?.visibility = View.VISIBLE
                card_view?.visibility = View.GONE
                view_bg?.visibility = View.GONE
                // Same frame as in init, reapplied so that a mark moved or resized earlier does
                // not carry its frame over.
                val layoutParams = FrameLayout.LayoutParams(1200, 400)
                layoutParams.leftMargin = -50
                layoutParams.topMargin = -50
                layoutParams.bottomMargin = -250
                layoutParams.rightMargin = -250
                rl_style.setLayoutParams(layoutParams)
                // Glide loads the row's image value into iv_watermark, showing the placeholder
                // drawable until the image arrives.
                Glide.with(this)
                    .load(savedWatermarkList[pos].image)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                    .into((iv_watermark))
            } else {
                color_seek_bar?.visibility = View.GONE
                // Assigned before setColor and setInitialText below, since both dispatch on
                // selectedWatermark; isSavedWatermark false makes Next ask about saving.
                selectedWatermark = pos
                isSavedWatermark = false
                ll_color?.visibility = View.VISIBLE
                ll_remove_watermark?.visibility = View.VISIBLE
                rl_style?.visibility = View.VISIBLE
                zoom_view?.visibility = View.VISIBLE
                iv_watermark?.visibility = View.GONE
                // Each newly picked style is placed at 100,100, so a style moved earlier does not
                // keep its old position.
                rl_style?.x = 100.toFloat()
                rl_style?.y = 100.toFloat()
                // The seek bar's current color is applied at once, so the new style matches what
                // the bar shows.
                setColor(color_seek_bar.color)
                val layoutParams = FrameLayout.LayoutParams(1200, 400)
                layoutParams.leftMargin = -50
                layoutParams.topMargin = -50
                layoutParams.bottomMargin = -250
                layoutParams.rightMargin = -250
                rl_style.setLayoutParams(layoutParams)
                val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
                // Positions map to layouts by subscription: for any value other than 2, null
                // included, position 0 shows include_layout_free_style1 and any other position
                // shows include_layout_free_style2; for 2, positions 1 to 8 show
                // include_layout_style1 to include_layout_style8, and any other position, such as
                // 0, shows include_layout_style.
                if (userSubscription == null || userSubscription != 2) {
                    if (pos == 0) {
                        selectedView = include_layout_free_style1
                        showHideViews(include_layout_free_style1)
                    } else {
                        selectedView = include_layout_free_style2
                        showHideViews(include_layout_free_style2)
                    }
                } else{
                    if (pos == 1) {
                        selectedView = include_layout_style1
                        showHideViews(include_layout_style1)
                    } else if (pos == 2) {
                        selectedView = include_layout_style2
                        showHideViews(include_layout_style2)
                    } else if (pos == 3) {
                        selectedView = include_layout_style3
                        showHideViews(include_layout_style3)
                    } else if (pos == 4) {
                        selectedView = include_layout_style4
                        showHideViews(include_layout_style4)
                    } else if (pos == 5) {
                        selectedView = include_layout_style5
                        showHideViews(include_layout_style5)
                    } else if (pos == 6) {
                        selectedView = include_layout_style6
                        showHideViews(include_layout_style6)
                    } else if (pos == 7) {
                        selectedView = include_layout_style7
                        showHideViews(include_layout_style7)
                    } else if (pos == 8) {
                        selectedView = include_layout_style8
                        showHideViews(include_layout_style8)
                    } else {
                        selectedView = include_layout_style
                        showHideViews(include_layout_style)
                    }
                }
                // When userSubscription is 2 the chosen style's texts are reset to their defaults,
                // so edits made before switching away do not survive picking the style again.
                setInitialText()
            }
        }
    }

    /**
     * An empty listener makes rl_enter_text clickable, so taps on the editor overlay stop there
     * instead of reaching the views beneath it.
     */
    private val enterTextClickListener = View.OnClickListener {}

    /**
     * Hides the last selected view and all eleven style include layouts, then shows v. Callers set
     * selectedView to v beforehand, so the first step also hides v, and the last step shows it
     * again.
     */
    private fun showHideViews(v: View) {
        if (selectedView != null) {
            selectedView!!.visibility = View.GONE
        }
        include_layout_style?.visibility = View.GONE
        include_layout_style1?.visibility = View.GONE
        include_layout_style2?.visibility = View.GONE
        include_layout_style3?.visibility = View.GONE
        include_layout_style4?.visibility = View.GONE
        include_layout_style5?.visibility = View.GONE
        include_layout_style6?.visibility = View.GONE
        include_layout_style7?.visibility = View.GONE
        include_layout_style8?.visibility = View.GONE
        include_layout_free_style1?.visibility = View.GONE
        include_layout_free_style2?.visibility = View.GONE
        v.visibility = View.VISIBLE
    }

    /**
     * Tints the chosen style. Text styles get setTextColor on their text views, while the two
     * layouts used when userSubscription is 1 and the background of style 5 are drawables, so
     * those are wrapped with DrawableCompat and tinted. Any selectedWatermark outside 1 to 8,
     * including 0 and -1, goes to the last branch.
     */
    private fun setColor(color: Int) {
        if (selectedWatermark == 1) {
            val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
            if (userSubscription != null && userSubscription == 1) {
                // Position 1 with userSubscription 1 means include_layout_free_style2, so its
                // preview drawable is tinted and set on iv_watermark_text; for other values
                // position 1 is the two-text style 1.
                val textGradient0 = AppCompatResources.getDrawable(this, R.drawable.style_free_photo2)!!
                val wrapped0 = DrawableCompat.wrap(textGradient0)
                DrawableCompat.setTint(wrapped0, color)
                include_layout_free_style2?.findViewById<ImageView>(R.id.iv_watermark_text)?.setImageDrawable(wrapped0)
            } else{
                include_layout_style1?.findViewById<CustomTextView>(R.id.tv_style1_photo_text1)?.setTextColor(color)
                include_layout_style1?.findViewById<CustomTextView>(R.id.tv_style1_photo_text2)?.setTextColor(color)
            }

        } else if (selectedWatermark == 2) {
            include_layout_style2?.findViewById<CustomTextView>(R.id.tv_style2_photo_text1)?.setTextColor(color)
            include_layout_style2?.findViewById<CustomTextView>(R.id.tv_style2_photo_text2)?.setTextColor(color)
            include_layout_style2?.findViewById<CustomTextView>(R.id.tv_style2_photo_text3)?.setTextColor(color)
        } else if (selectedWatermark == 3) {
            include_layout_style3?.findViewById<CustomTextView>(R.id.tv_style3_photo_text1)?.setTextColor(color)
        } else if (selectedWatermark == 4) {
            include_layout_style4?.findViewById<CustomTextView>(R.id.tv_style4_photo_text3)?.setTextColor(color)
            include_layout_style4?.findViewById<CustomTextView>(R.id.tv_style4_photo_text2)?.setTextColor(color)
            include_layout_style4?.findViewById<CustomTextView>(R.id.tv_style4_photo_text1)?.setTextColor(color)
        } else if (selectedWatermark == 5) {
            include_layout_style5?.findViewById<CustomTextView>(R.id.tv_style5_photo_text1)?.setTextColor(color)
            include_layout_style5?.findViewById<CustomTextView>(R.id.tv_style5_photo_text2)?.setTextColor(color)
            // Style 5 also has a drawable background behind its text, which gets the same color as
            // the text.
            val textGradient = AppCompatResources.getDrawable(this, R.drawable.style_5_photo_bg)!!
            val wrapped = DrawableCompat.wrap(textGradient)
            DrawableCompat.setTint(wrapped, color)
            include_layout_style5?.findViewById<ImageView>(R.id.iv_style_photo5)?.background = wrapped
        } else if (selectedWatermark == 6) {
            include_layout_style6?.findViewById<CustomTextView>(R.id.tv_style6_photo_text1)?.setTextColor(color)
        } else if (selectedWatermark == 7) {
            include_layout_style7?.findViewById<CustomTextView>(R.id.tv_style7_photo_text2)?.setTextColor(color)
            include_layout_style7?.findViewById<CustomTextView>(R.id.tv_style7_photo_text1)?.setTextColor(color)
        } else if (selectedWatermark == 8) {
            include_layout_style8?.findViewById<CustomTextView>(R.id.tv_style8_photo_text2)?.setTextColor(color)
            include_layout_style8?.findViewById<CustomTextView>(R.id.tv_style8_photo_text1)?.setTextColor(color)
        } else {
            val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
            if (userSubscription != null && userSubscription == 1) {
                val textGradient0 = AppCompatResources.getDrawable(this, R.drawable.style_free_photo1)!!
                val wrapped0 = DrawableCompat.wrap(textGradient0)
                DrawableCompat.setTint(wrapped0, color)
                include_layout_free_style1?.findViewById<ImageView>(R.id.iv_free_1)?.setImageDrawable(wrapped0)
            } else{
                include_layout_style?.findViewById<CustomTextView>(R.id.tv_style0_photo_text1)?.setTextColor(color)
            }
        }
    }

    /**
     * Sets up the static icons: the five action icons are tinted white, and the style 5 background
     * starts black until setColor retints it. Each getDrawable result is forced non-null with !!,
     * so every one of these drawables must exist.
     */
    private fun setDrawables() {
        val textGradient = AppCompatResources.getDrawable(this, R.drawable.style_5_photo_bg)
        val bFont = AppCompatResources.getDrawable(this, R.drawable.font)
        val bGallary = AppCompatResources.getDrawable(this, R.drawable.art_and_design)
        val bFlower = AppCompatResources.getDrawable(this, R.drawable.upload)
        val bGif = AppCompatResources.getDrawable(this, R.drawable.remove_watermark)
        val bWatermark = AppCompatResources.getDrawable(this, R.drawable.save_watermarks)
        val wrapped = DrawableCompat.wrap(textGradient!!)
        val wrappedFont = DrawableCompat.wrap(bFont!!)
        val wrappedGallary = DrawableCompat.wrap(bGallary!!)
        val wrappedFlower = DrawableCompat.wrap(bFlower!!)
        val wrappedGif = DrawableCompat.wrap(bGif!!)
        val wrappedSavedWatermarks = DrawableCompat.wrap(bWatermark!!)

        DrawableCompat.setTint(wrapped, Color.BLACK)
        DrawableCompat.setTint(wrappedFont, Color.WHITE)
        DrawableCompat.setTint(wrappedGallary, Color.WHITE)
        DrawableCompat.setTint(wrappedFlower, Color.WHITE)
        DrawableCompat.setTint(wrappedGif, Color.WHITE)
        DrawableCompat.setTint(wrappedSavedWatermarks, Color.WHITE)
        iv_saved_watermarks!!.setImageDrawable(wrappedSavedWatermarks)
        iv_font!!.setImageDrawable(wrappedFont)
        iv_art!!.setImageDrawable(wrappedGallary)
        iv_upload!!.setImageDrawable(wrappedFlower)
        iv_remove!!.setImageDrawable(wrappedGif)
        include_layout_style5?.findViewById<ImageView>(R.id.iv_style_photo5)?.background = wrapped
    }

    private fun selectImage() {
        ZoomView.setZoom()
        (zoom_view as? View)?.let { showHideViews(it) }
        // Before the camera or gallery dialog opens, the zoom view is reset through
        // ZoomView.setZoom and made the only visible overlay layout; the dialog gets a
        // SelectImageListener built on this activity.
        DialogUtils.openDialogCameraGallary(this, SelectImageListener(this))
    }

    /**
     * Wires all buttons, the Enter key of the edit box and one handler per editable text view.
     * Each text handler sets selectedTextPos, allowedLength and the font before it loads the
     * view's current text with setText, because setText runs the TextWatcher, which trims to
     * allowedLength.
     */
    private fun setClickListeners() {
        iv_close!!.setOnClickListener {
            rl_enter_text?.visibility = View.GONE
        }
        iv_back!!.setOnClickListener {
            finish()
        }
        ll_upload_watermark!!.setOnClickListener (uploadWatermarkClickListener)
        ll_styles!!.setOnClickListener (stylesClickListener)
        ll_saved_watermarks!!.setOnClickListener (savedWatermarkClickListener)
        rl_main!!.setOnClickListener (rootViewClickListener)
        // Consumes clicks so the saved watermarks panel stays open
        include_saved_watermarks!!.setOnClickListener { }
        ll_remove_watermark!!.setOnClickListener (removeWatermarkClickListener)
        // Done hides the editor and the keyboard, then writes the text into the slot chosen by
        // selectedWatermark and selectedTextPos; the TextWatcher hides this button while the box
        // is empty.
        tv_done!!.setOnClickListener {
            rl_enter_text?.visibility = View.GONE
            DialogUtils.hideKeyboard(rl_header, this)
            setTextClick()
        }
        rl_enter_text!!.setOnClickListener (enterTextClickListener)
        tv_next!!.setOnClickListener (saveSharePhotoClickListener)
        // The color button only reveals the seek bar; the style, saved and upload actions hide it
        // again.
        ll_color!!.setOnClickListener {
            color_seek_bar?.visibility = View.VISIBLE
        }

        edt_watermark?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean { // Apply the text when the "enter" key is released
                // Only the key-up event of Enter counts, so one press applies the text once rather
                // than on both the down and up events.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                    val name = edt_watermark?.text.toString()
                    // Blank or whitespace-only text is not applied and false is returned, so the
                    // EditText handles Enter itself; after applying, true consumes the event.
                    if (!TextUtils.isEmpty(name.trim())) {

                        rl_enter_text?.visibility = View.GONE
                        DialogUtils.hideKeyboard(rl_header, this@WatermarkPhotoAppActivity)
                        setTextClick()
                        return true
                    }
                }
                return false
            }
        })

        //---------------------------------------------clicks of Dash 0 text start---------------------------------------------

        include_layout_style!!.findViewById<CustomTextView>(R.id.tv_style0_photo_text1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Style 0 has a single text, edited in slot 0 with the cinzel_regular font at 13sp
                // and up to 35 characters.
                selectedTextPos = 0
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFont(getString(R.string.cinzel_regular))
                // If this came after setText, a smaller limit left over from another text would
                // cut the loaded text: with the limit still at 5, "YOUR NAME" would become "YOUR
                // ".
                allowedLength = 35
                edt_watermark!!.setText(include_layout_style!!.findViewById<CustomTextView>(R.id.tv_style0_photo_text1).text.toString())
            }
        })

        //---------------------------------------------clicks of Dash 0 text end---------------------------------------------

        //---------------------------------------------clicks of Dash 1 text start---------------------------------------------

        include_layout_style1!!.findViewById<CustomTextView>(R.id.tv_style1_photo_text1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFont(getString(R.string.cinzel_regular))
                allowedLength = 35
                edt_watermark!!.setText(include_layout_style1!!.findViewById<CustomTextView>(R.id.tv_style1_photo_text1).text.toString())
            }
        })

        include_layout_style1!!.findViewById<CustomTextView>(R.id.tv_style1_photo_text2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                allowedLength = 35
                selectedTextPos = 1
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFont(getString(R.string.lato_regular))
                edt_watermark!!.setText(include_layout_style1!!.findViewById<CustomTextView>(R.id.tv_style1_photo_text2).text.toString())
            }
        })
        //---------------------------------------------clicks of Dash 1 text end---------------------------------------------

        //---------------------------------------------clicks of Dash2 text start---------------------------------------------

        include_layout_style2!!.findViewById<CustomTextView>(R.id.tv_style2_photo_text1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                // Style 2's first two texts allow 20 characters and its third 35; the second is
                // edited with the large font size.
                allowedLength = 20
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFont(getString(R.string.cinzel_regular))
                edt_watermark!!.setText(include_layout_style2!!.findViewById<CustomTextView>(R.id.tv_style2_photo_text1).text.toString())
            }
        })

        include_layout_style2!!.findViewById<CustomTextView>(R.id.tv_style2_photo_text2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                allowedLength = 20
                selectedTextPos = 1
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFontLarge(getString(R.string.silversouthseif))
                edt_watermark!!.setText(include_layout_style2!!.findViewById<CustomTextView>(R.id.tv_style2_photo_text2).text.toString())
            }
        })

        include_layout_style2!!.findViewById<CustomTextView>(R.id.tv_style2_photo_text3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                allowedLength = 35
                selectedTextPos = 2
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFont(getString(R.string.lato_light))
                edt_watermark!!.setText(include_layout_style2!!.findViewById<CustomTextView>(R.id.tv_style2_photo_text3).text.toString())
            }
        })

        //---------------------------------------------clicks of Dash2 text end-----------------------------------------------

        //---------------------------------------------clicks of Dash3 text start---------------------------------------------

        include_layout_style3!!.findViewById<CustomTextView>(R.id.tv_style3_photo_text1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFontLarge(getString(R.string.silversouthseif))
                edt_watermark!!.setText(include_layout_style3!!.findViewById<CustomTextView>(R.id.tv_style3_photo_text1).text.toString())
            }
        })

        //---------------------------------------------clicks of Dash3  text end-----------------------------------------------

        //---------------------------------------------clicks of Dash4 text start---------------------------------------------

        include_layout_style4!!.findViewById<CustomTextView>(R.id.tv_style4_photo_text1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                // Style 4's first text keeps at most 5 characters, so its default "YN" fits.
                allowedLength = 5
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFont(getString(R.string.cinzel_regular))
                edt_watermark!!.setText(include_layout_style4!!.findViewById<CustomTextView>(R.id.tv_style4_photo_text1).text.toString())
            }
        })
        include_layout_style4!!.findViewById<CustomTextView>(R.id.tv_style4_photo_text2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFont(getString(R.string.lato_light))
                edt_watermark!!.setText(include_layout_style4!!.findViewById<CustomTextView>(R.id.tv_style4_photo_text2).text.toString())
            }
        })

        include_layout_style4!!.findViewById<CustomTextView>(R.id.tv_style4_photo_text3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 2
                allowedLength = 35
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFont(getString(R.string.cinzel_regular))
                edt_watermark!!.setText(include_layout_style4!!.findViewById<CustomTextView>(R.id.tv_style4_photo_text3).text.toString())
            }
        })

        //---------------------------------------------clicks of Dash4  text end-----------------------------------------------

        //---------------------------------------------clicks of Dash5 text start---------------------------------------------

        include_layout_style5!!.findViewById<CustomTextView>(R.id.tv_style5_photo_text1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFontLarge(getString(R.string.silversouthseif))
                edt_watermark!!.setText(include_layout_style5!!.findViewById<CustomTextView>(R.id.tv_style5_photo_text1).text.toString())
            }
        })

        include_layout_style5!!.findViewById<CustomTextView>(R.id.tv_style5_photo_text2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 1
                // Style 5's second text is limited to 15 characters, while its first allows 35 and
                // resizes the background in setTextClick.
                allowedLength = 15
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFont(getString(R.string.lato_light))
                edt_watermark!!.setText(include_layout_style5!!.findViewById<CustomTextView>(R.id.tv_style5_photo_text2).text.toString())
            }
        })

        //---------------------------------------------clicks of Dash5 text end-----------------------------------------------

        //---------------------------------------------clicks of Dash6 text start---------------------------------------------

        include_layout_style6!!.findViewById<CustomTextView>(R.id.tv_style6_photo_text1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFont(getString(R.string.cinzel_regular))
                edt_watermark!!.setText(include_layout_style6!!.findViewById<CustomTextView>(R.id.tv_style6_photo_text1).text.toString())
            }
        })

        //---------------------------------------------clicks of Dash6 text end-----------------------------------------------

        //---------------------------------------------clicks of Dash7 text start---------------------------------------------

        include_layout_style7!!.findViewById<CustomTextView>(R.id.tv_style7_photo_text1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFont(getString(R.string.lato_light))
                edt_watermark!!.setText(include_layout_style7!!.findViewById<CustomTextView>(R.id.tv_style7_photo_text1).text.toString())
            }
        })

        include_layout_style7!!.findViewById<CustomTextView>(R.id.tv_style7_photo_text2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFont(getString(R.string.cinzel_bold))
                edt_watermark!!.setText(include_layout_style7!!.findViewById<CustomTextView>(R.id.tv_style7_photo_text2).text.toString())
            }
        })

        //---------------------------------------------clicks of Dash7 text end-----------------------------------------------

        //---------------------------------------------clicks of Dash8 text start---------------------------------------------

        include_layout_style8!!.findViewById<CustomTextView>(R.id.tv_style8_photo_text1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 0
                allowedLength = 35
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFont(getString(R.string.lato_regular))
                edt_watermark!!.setText(include_layout_style8!!.findViewById<CustomTextView>(R.id.tv_style8_photo_text1).text.toString())
            }
        })

        include_layout_style8!!.findViewById<CustomTextView>(R.id.tv_style8_photo_text2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedTextPos = 1
                allowedLength = 35
                rl_enter_text?.visibility = View.VISIBLE
                edt_watermark?.requestFocus()
                setEdittextFont(getString(R.string.lato_light))
                edt_watermark!!.setText(include_layout_style8!!.findViewById<CustomTextView>(R.id.tv_style8_photo_text2).text.toString())
            }
        })
        //---------------------------------------------clicks of Dash8 text end-----------------------------------------------
    }

    /**
     * Font for normal texts: the font name from resources is passed to setCTypeFace on the custom
     * edit box, and the text size becomes 13sp.
     */
    private fun setEdittextFont(font: String) {
        edt_watermark?.setCTypeFace(font)
        edt_watermark?.textSize = 13f
    }

    /**
     * Same as setEdittextFont but at 33sp, used for the texts edited in the silversouthseif font.
     */
    private fun setEdittextFontLarge(font: String) {
        edt_watermark?.setCTypeFace(font)
        edt_watermark?.textSize = 33f
    }

    /**
     * Copies the trimmed edit box text into one text view, chosen first by selectedWatermark and
     * then by selectedTextPos. Styles 3 and 6 and the fallback have one text and ignore
     * selectedTextPos; in styles 2 and 4 any slot other than 0 or 1 goes to the third text.
     */
    private fun setTextClick() {
        if (selectedWatermark == 1) {
            if (selectedTextPos == 0) {
                include_layout_style1?.findViewById<CustomTextView>(R.id.tv_style1_photo_text1)?.setText(edt_watermark?.getText().toString().trim())
            } else {
                include_layout_style1?.findViewById<CustomTextView>(R.id.tv_style1_photo_text2)?.setText(edt_watermark?.getText().toString().trim())
            }
        } else if (selectedWatermark == 2) {
            if (selectedTextPos == 0) {
                include_layout_style2!!.findViewById<CustomTextView>(R.id.tv_style2_photo_text1).setText(edt_watermark!!.text.toString().trim())
            } else if (selectedTextPos == 1) {
                include_layout_style2!!.findViewById<CustomTextView>(R.id.tv_style2_photo_text2).setText(edt_watermark!!.text.toString().trim())
            } else {
                include_layout_style2!!.findViewById<CustomTextView>(R.id.tv_style2_photo_text3).setText(edt_watermark!!.text.toString().trim())
            }

        } else if (selectedWatermark == 3) {
            include_layout_style3!!.findViewById<CustomTextView>(R.id.tv_style3_photo_text1).setText(edt_watermark!!.text.toString().trim())
        } else if (selectedWatermark == 4) {
            if (selectedTextPos == 0) {
                include_layout_style4!!.findViewById<CustomTextView>(R.id.tv_style4_photo_text1).setText(edt_watermark!!.text.toString().trim())
            } else if (selectedTextPos == 1) {
                include_layout_style4!!.findViewById<CustomTextView>(R.id.tv_style4_photo_text2).setText(edt_watermark!!.text.toString().trim())
            } else {
                include_layout_style4!!.findViewById<CustomTextView>(R.id.tv_style4_photo_text3).setText(edt_watermark!!.text.toString().trim())
            }
        } else if (selectedWatermark == 5) {
            if (selectedTextPos == 0) {
                include_layout_style5!!.findViewById<CustomTextView>(R.id.tv_style5_photo_text1).setText(edt_watermark!!.text.toString().trim())
                // The background grows with the length of the text
                if (edt_watermark!!.text.toString().length > 25) {
                    // The length tested is that of the untrimmed text, and the thresholds are
                    // checked from the largest down, so the first one exceeded wins.
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5).layoutParams.height = 340
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5_leaf).layoutParams.height = 340
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5_leaf).layoutParams.width = 340
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5).layoutParams.width = 340
                } else if (edt_watermark!!.text.toString().length > 20) {
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5).layoutParams.height = 330
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5_leaf).layoutParams.height = 330
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5_leaf).layoutParams.width = 340
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5).layoutParams.width = 340
                } else if (edt_watermark!!.text.toString().length > 15) {
                    // Example: 18 characters is not above 25 or 20 but is above 15, so the
                    // background and the leaf become 280 wide and 260 high; 10 or fewer characters
                    // give 190 by 170.
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5).layoutParams.height = 260
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5_leaf).layoutParams.height = 260
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5_leaf).layoutParams.width = 280
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5).layoutParams.width = 280
                } else if (edt_watermark!!.text.toString().length > 10) {
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5).layoutParams.height = 220
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5_leaf).layoutParams.height = 220
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5_leaf).layoutParams.width = 230
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5).layoutParams.width = 230
                } else {
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5).layoutParams.height = 170
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5_leaf).layoutParams.height = 170
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5_leaf).layoutParams.width = 190
                    include_layout_style5!!.findViewById<ImageView>(R.id.iv_style_photo5).layoutParams.width = 190
                }
            } else {
                include_layout_style5!!.findViewById<CustomTextView>(R.id.tv_style5_photo_text2).setText(edt_watermark!!.text.toString().trim())
            }
        } else if (selectedWatermark == 6) {
            include_layout_style6!!.findViewById<CustomTextView>(R.id.tv_style6_photo_text1).setText(edt_watermark!!.text.toString().trim())
        } else if (selectedWatermark == 7) {
            if (selectedTextPos == 0) {
                include_layout_style7!!.findViewById<CustomTextView>(R.id.tv_style7_photo_text1).setText(edt_watermark!!.text.toString().trim())
            } else {
                include_layout_style7!!.findViewById<CustomTextView>(R.id.tv_style7_photo_text2).setText(edt_watermark!!.text.toString().trim())
            }
        } else if (selectedWatermark == 8) {
            if (selectedTextPos == 0) {
                include_layout_style8!!.findViewById<CustomTextView>(R.id.tv_style8_photo_text1).setText(edt_watermark!!.text.toString().trim())
            } else {
                include_layout_style8!!.findViewById<CustomTextView>(R.id.tv_style8_photo_text2).setText(edt_watermark!!.text.toString().trim())
            }
        } else {
            // Fallback for selectedWatermark 0 and -1, which writes style 0's only text.
            include_layout_style!!.findViewById<CustomTextView>(R.id.tv_style0_photo_text1).setText(edt_watermark!!.text.toString().trim())
        }
    }

    /**
     * handle selected image
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the camera and gallery request codes are forwarded to the
        // GalleryCameraHandlingManager singleton; other results stop after super.
        if (requestCode == AppConstant.REQUEST_CODE.CAPTURE_IMAGE || requestCode == AppConstant.REQUEST_CODE.GALLARY_IMAGE) {
            GalleryCameraHandlingManager.getInstance().onActivityResult(requestCode, resultCode,
                data
            )
        }
    }

    /**
     * handle permission results
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The same filter for permission results, so the manager sees only the camera and gallery
        // permission requests.
        if (requestCode == AppConstant.REQUEST_CODE.CAMERA_PERMISSION || requestCode == AppConstant.REQUEST_CODE.GALLERY_PERMISSION) {
            GalleryCameraHandlingManager.getInstance()
                .onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }


    /**
     * this is used to show remove watermark dialog
     */
    private fun showRemoveWatermarkDialog() {
        // Asks before removing the current watermark; the dialog cannot be cancelled with back, so
        // the user has to pick OK or Cancel.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.inflater_dialog)
        val tvMessage = dialog.findViewById<CustomTextView>(R.id.tv_message)
        tvMessage.text = getString(R.string.remove_watermark_warning)
        val tvOk = dialog.findViewById<CustomTextView>(R.id.tv_ok)
        val tvCancel = dialog.findViewById<CustomTextView>(R.id.tv_cancel)
        tvCancel.visibility = View.VISIBLE
        // OK hides the overlay, the image watermark and the color, seek bar and remove controls,
        // and sets selectedWatermark to -1; with iv_watermark also gone, the upload button works
        // again.
        tvOk.setOnClickListener {
            zoom_view?.visibility = View.GONE
            iv_watermark?.visibility = View.GONE
            ll_color?.visibility = View.GONE
            color_seek_bar?.visibility = View.GONE
            ll_remove_watermark?.visibility = View.GONE
            rl_style?.visibility = View.GONE
            selectedWatermark = -1
            dialog.dismiss()
        }
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * when text cannot be edited(max characters is reached) then show toast
     */
    private fun setTextLimit() {
        // Enforces allowedLength on the edit box and keeps Done hidden while the box is empty.
        // Only afterTextChanged does work, and it reads the box's text rather than the editable
        // passed in.
        edt_watermark?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?,
                                           i: Int,
                                           i2: Int,
                                           i3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?,
                                       i: Int,
                                       i2: Int,
                                       i3: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                val strValue = edt_watermark?.getText().toString()
                if (TextUtils.isEmpty(strValue)) {
                    tv_done?.visibility = View.INVISIBLE
                } else {
                    // Beyond allowedLength, a toast shows the limit and the text is cut; setText
                    // re-enters this watcher with the cut text, which now fits and makes Done
                    // visible. Example: with a limit of 5, typing "ABCDEF" gives the toast, then
                    // "ABCDE" with the cursor after the fifth character.
                    if (strValue.length >= allowedLength + 1) {
                        showToast(getString(R.string.limit_reached) + "(" + allowedLength + ") " + getString(R.string.limit_reached2))
                        edt_watermark!!.setText(strValue.substring(0, allowedLength))
                        edt_watermark?.setSelection(allowedLength)
                    } else {
                        tv_done?.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Puts the default texts into the chosen style, but only when userSubscription is 2; for other
     * values the texts are left as they are. Any selectedWatermark outside 0 to 7 reaches the last
     * branch and fills style 8.
     */
    private fun setInitialText(){
        val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
        if (userSubscription != null && userSubscription == 2) {
            if(selectedWatermark == 0){
                include_layout_style?.findViewById<CustomTextView>(R.id.tv_style0_photo_text1)?.text =
                    "YOUR NAME"
            } else if(selectedWatermark == 1){
                include_layout_style1?.findViewById<CustomTextView>(R.id.tv_style1_photo_text1)?.text =
                    "NAME"
                include_layout_style1?.findViewById<CustomTextView>(R.id.tv_style1_photo_text2)?.text =
                    "BUSINESS"
            } else if(selectedWatermark == 2){
                include_layout_style2?.findViewById<CustomTextView>(R.id.tv_style2_photo_text1)?.text =
                    "YOUR"
                include_layout_style2?.findViewById<CustomTextView>(R.id.tv_style2_photo_text2)?.text =
                    "name"
                include_layout_style2?.findViewById<CustomTextView>(R.id.tv_style2_photo_text3)?.text =
                    "WWW.YOURWEBSITE.COM"
            } else if(selectedWatermark == 3){
                include_layout_style3?.findViewById<CustomTextView>(R.id.tv_style3_photo_text1)?.text =
                    "Yourname"
            } else if(selectedWatermark == 4){
                include_layout_style4?.findViewById<CustomTextView>(R.id.tv_style4_photo_text1)?.text =
                    "YN"
                include_layout_style4?.findViewById<CustomTextView>(R.id.tv_style4_photo_text2)?.text =
                    "Your Name"
                include_layout_style4?.findViewById<CustomTextView>(R.id.tv_style4_photo_text3)?.text =
                    "WWW.YOURWEBSITE.COM"
            } else if(selectedWatermark == 5){
                include_layout_style5?.findViewById<CustomTextView>(R.id.tv_style5_photo_text1)?.text =
                    "yourname"
                include_layout_style5?.findViewById<CustomTextView>(R.id.tv_style5_photo_text2)?.text =
                    "SINCE 2020"
            } else if(selectedWatermark == 6){
                include_layout_style6?.findViewById<CustomTextView>(R.id.tv_style6_photo_text1)?.text =
                    "YOURNAME"
            } else if(selectedWatermark == 7){
                include_layout_style7?.findViewById<CustomTextView>(R.id.tv_style7_photo_text1)?.text =
                    "YourName"
                include_layout_style7?.findViewById<CustomTextView>(R.id.tv_style7_photo_text2)?.text =
                    "BUSINESS"
            } else {
                include_layout_style8?.findViewById<CustomTextView>(R.id.tv_style8_photo_text1)?.text =
                    "YOUR"
                include_layout_style8?.findViewById<CustomTextView>(R.id.tv_style8_photo_text2)?.text =
                    "WATERMARK"
            }
        }
    }

    /**
     * Opens the panel by showing card_view and the dimmed view_bg; the rows come from the loading
     * started in onResume and from paging, not from this call.
     */
    private fun showSavedWatermarks(){
        card_view?.visibility = View.VISIBLE
        view_bg?.visibility = View.VISIBLE
    }

    /**
     * Requests up to 10 saved watermarks starting at skip. On success, a skip of 0 starts a new
     * list, the page is appended, and either the RecyclerView (through setAdapter) or the empty
     * message is shown. onError is empty, so a failed request leaves the list and the panel as
     * they were.
     */
    private fun getSavedWatermarksList(){
        ApiClient.getRequest()?.getSavedWatermarks(skip, 10)?.enqueue(object : ApiCallback<SavedWatermarkResponse?>(this) {
            override fun onSuccess(data: SavedWatermarkResponse?) {
                if(skip == 0){
                    savedWatermarkList = ArrayList()
                }
                // A null response or a null or empty page adds nothing, so an empty first page
                // ends with the empty message.
                if(data != null && data.watermarkList != null && data.watermarkList.size > 0)
                    savedWatermarkList.addAll(data.watermarkList)
                if(savedWatermarkList.size > 0) {
                    include_saved_watermarks.findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility = View.GONE
                    include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility = View.VISIBLE
                    setAdapter()
                } else {
                    // INVISIBLE rather than GONE keeps the RecyclerView's space in the panel while
                    // the message shows.
                    include_saved_watermarks.findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility = View.VISIBLE
                    include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility = View.INVISIBLE
                }
            }

            override fun onError(error: ErrorBase?) {
            }
        })

    }

    private fun setAdapter(){
        // With skip above 0 and an adapter present, the appended rows are only announced with
        // notifyDataSetChanged. Otherwise a new adapter is built around the current list, because
        // a reload assigns a new savedWatermarkList object.
        if(skip > 0 && adapterSavedWatermarks != null){
            adapterSavedWatermarks?.notifyDataSetChanged()
        } else{
            adapterSavedWatermarks = AdapterSavedWatermarks(this, savedWatermarkList, this)
            include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.setAdapter(adapterSavedWatermarks)
        }
    }

    private fun paginationScrollListener(){
        // The saved list gets a horizontal LinearLayoutManager, and the
        // EndlessRecyclerViewScrollListener below is built on that same instance.
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.setLayoutManager(layoutManager)
        // onResume runs this each time: the previous listener goes, so one scroll loads one page.
        include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.clearOnScrollListeners()
        include_saved_watermarks.findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int,
                                    totalItemsCount: Int) {
                // The next page starts after the rows already held: with 10 loaded, skip becomes
                // 10, and because it is not 0, onSuccess appends and setAdapter only refreshes.
                skip = savedWatermarkList.size
                getSavedWatermarksList()
            }
        })
    }

    /**
     * Function to show the delete watermark, save watermark or message dialog, depending on type.
     *
     * @param pos position of the saved watermark
     */
    private fun showDeleteWatermarkDialog(pos: Int, type: Int, msg: String) {
        // One dialog layout serves three types: 0 confirms deleting the saved watermark at pos, 1
        // offers to save the current watermark before sharing, and any other value shows msg with
        // only OK. The dialog cannot be dismissed with back or by a touch outside it.
        val customDialog = Dialog(this)
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.inflater_dialog)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        // The dialog is shown before its views are looked up and filled; the content view is
        // already set, so findViewById finds them.
        customDialog.show()

        val textView = customDialog.findViewById<CustomTextView>(R.id.tv_message)
        val cancelButton = customDialog.findViewById<CustomTextView>(R.id.tv_cancel)
        val okButton = customDialog.findViewById<CustomTextView>(R.id.tv_ok)
        cancelButton.visibility = View.VISIBLE
        if(type == 0) {
            textView.text = getString(R.string.delete_watermark_msg)
            cancelButton.text = getString(R.string.cancel)
            okButton.text = getString(R.string.ok)
        } else if(type == 1){
            textView.text = getString(R.string.save_watermark)
            cancelButton.text = getString(R.string.never_mind)
            okButton.text = getString(R.string.save)
        } else{
            // For the message type the cancel button is hidden, leaving OK as the only way out.
            cancelButton.visibility = View.GONE
            textView.text = msg
            okButton.text = getString(R.string.ok)
        }


        // Cancel always closes the dialog first; for the save prompt it then still goes on to
        // sharing, with the same rl_zoom_view screenshot and SaveShareActivity start that the Next
        // button uses.
        cancelButton.setOnClickListener {
            customDialog.dismiss()
            if(type == 1){
                val finalImg = BitmapUtils.takeScreenshot(rl_zoom_view,
                    this@WatermarkPhotoAppActivity
                ).absolutePath
                val intent = Intent(this@WatermarkPhotoAppActivity, SaveShareActivity::class.java)
                intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, finalImg)
                startActivity(intent) }
        }
        // OK deletes the saved watermark on the backend (0), saves (1), or after the save message
        // goes on to share (2).
        okButton.setOnClickListener(PhotoAppDeleteWatermarkClickListener(this, customDialog, type, pos))
    }

    /**
     * Uploads only the watermark: selectedView, the visible style layout, is screenshotted to a
     * file and sent through saveWatermark. The progress bar shown first is dismissed in both
     * callbacks.
     */
    fun saveWatermark(){
        showProgressBar(this)
        val finalImg = BitmapUtils.takeScreenshot(selectedView,
            this
        ).absolutePath
        val file = File(finalImg)
        // The file is sent with media type multipart/form-data as the part "image", whose file
        // name is "image" followed by the java.sql.Timestamp string of the current time and
        // ".png".
        val reqFile: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val imageFile: MultipartBody.Part = MultipartBody.Part.createFormData("image",
            "image" + Timestamp(System.currentTimeMillis()).toString() + ".png",
            reqFile
        )
        ApiClient.getRequest()?.saveWatermark(imageFile)?.enqueue(object : ApiCallback<SavedWatermarkResponse?>(this) {
                override fun onSuccess(data: SavedWatermarkResponse?) {
                    dismissProgressBar()
                    // A success with a message shows that message in the type 2 dialog; without a
                    // message nothing further happens once the progress bar closes.
                    if (data != null && !TextUtils.isEmpty(data.message)) {
                        showDeleteWatermarkDialog(0, 2, data.message)
                    }
                }

                override fun onError(error: ErrorBase?) {
                    dismissProgressBar()
                    // An error without a message gives no feedback beyond the progress bar
                    // closing.
                    if (error != null && !TextUtils.isEmpty(error.msg)) {
                        val txtMessage = error.msg
                        DialogUtils.showValidationDialog(
                            this@WatermarkPhotoAppActivity,
                            txtMessage
                        )
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, but only when userSubscription is 2, the same
        // value that makes the panel button visible.
        val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
        if (userSubscription != null && userSubscription == 2) {
            // The layout manager and scroll listener are set up before the first page is
            // requested. skip is reset to 0 so onSuccess replaces the list instead of appending to
            // it. The panel shows the new list at once, so no row outlives it if the reload is
            // slow or fails.
            paginationScrollListener()
            skip = 0
            savedWatermarkList = ArrayList()
            setAdapter()
            getSavedWatermarksList()
        }
    }
}
