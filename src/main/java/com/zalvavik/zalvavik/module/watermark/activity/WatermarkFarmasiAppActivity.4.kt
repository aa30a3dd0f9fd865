package com.zalvavik.zalvavik.module.watermark.activity

import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView

import com.app.R
import com.divyanshu.colorseekbar.ColorSeekBar
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.module.save_share.activity.SaveShareActivity
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.BitmapUtils
import com.zalvavik.zalvavik.utils.CustomFrameLayout
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.ImageColorPicker
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.multitouch.MultiTouchListener
import com.zalvavik.zalvavik.view.CustomEditText
import com.zalvavik.zalvavik.view.CustomTextView

class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {

    /**
     * Index of the text within the current style that the editor writes back to. It is 0, 1 or 2
     * depending on which text was tapped.
     */
    private var selectedTextPos: Int = 0
    var isSavedWatermark = false
    /**
     * Maximum length for the field being edited. It is set on each text tap, and 5 is the default
     * before any tap.
     */
    private var allowedLength = 5

    /**
     * -1 means no watermark is selected, which lets the remove button open the image picker.
     */
    private var selectedWatermark=-1
    /**
     * Decides whether the remove button removes the watermark (false) or uploads an image (true).
     */
    var isUpload=true

    // Wires up the click and key listeners of the watermark screen's views.
    private fun setClickListeners() {

        // The tool panel toggles the colour picker. While it is showing, the watermark's touch
        // listener is removed so that dragging on the image picks a colour instead of moving the
        // watermark. Hiding the picker puts the multi-touch listener back.
        findViewById<LinearLayout>(R.id.ll_upload_watermark).setOnClickListener {
            // Any subscription value other than 1, including an unset one, gets the feature. Value
            // 1 gets the pro dialog instead.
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
        // Switching to styles closes both colour tools and gives the watermark back its drag,
        // pinch and rotate handling.
        findViewById<LinearLayout>(R.id.ll_styles).setOnClickListener {
            findViewById<ColorSeekBar>(R.id.color_seek_bar).visibility= GONE
            findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = GONE
            findViewById<ImageView>(R.id.iv_magnifier).visibility = GONE
            findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(MultiTouchListener())
        }

        findViewById<LinearLayout>(R.id.ll_saved_watermarks).setOnClickListener {
            if(PreferenceKeeper.instance?.userSubscription==null || PreferenceKeeper.instance?.userSubscription!=1) {
                findViewById<ColorSeekBar>(R.id.color_seek_bar).visibility= GONE
                findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = GONE
                findViewById<ImageView>(R.id.iv_magnifier).visibility = GONE
                findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(MultiTouchListener())
                // The screen reset above runs for every non-1 value, but the saved list opens only
                // for value 2.
                if(PreferenceKeeper.instance?.userSubscription==2) {

                    showSavedWatermarks()
                }
            }
            else
            DialogUtils.showProDialog(this@WatermarkFarmasiAppActivity, PreferenceKeeper.instance?.appLang)
        }
        // Tapping the background dismisses the card and its dimming view.
        findViewById<RelativeLayout>(R.id.rl_main).setOnClickListener {
            findViewById<CardView>(R.id.card_view).visibility= GONE
            findViewById<View>(R.id.view_bg).visibility= GONE
        }
        // The empty listener makes this view clickable, so taps on it are consumed and do not
        // reach rl_main behind it, which would close the card.
        findViewById<View>(R.id.include_saved_watermarks).setOnClickListener {
        }
        findViewById<LinearLayout>(R.id.ll_remove_watermark).setOnClickListener {

            // Outside upload mode this removes the current watermark. In upload mode, value 1 gets
            // the pro dialog. Otherwise the image picker opens only when no watermark is selected
            // (-1) and none is shown yet.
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

        // Unlike the Enter key path, Done applies the text even when it is blank.
        findViewById<CustomTextView>(R.id.tv_done).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility = GONE
            DialogUtils.hideKeyboard(findViewById<RelativeLayout>(R.id.rl_header), this)
            setTextClick()
        }

        // The empty listener consumes taps on the text entry overlay, so they do not fall through
        // to the controls underneath.
        findViewById<RelativeLayout>(R.id.rl_enter_text).setOnClickListener {
        }

        findViewById<CustomTextView>(R.id.tv_next).setOnClickListener {

            // The colour tools are closed and dragging is restored before the checks below. This
            // happens on every Next tap, including one that ends in the validation dialog.
            findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = GONE
            findViewById<ImageView>(R.id.iv_magnifier).visibility = GONE
            findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(MultiTouchListener())

            // A GONE style frame means no watermark has been placed, so there is nothing to
            // export.
            if (findViewById<CustomFrameLayout>(R.id.rl_style).visibility == GONE)
                DialogUtils.showValidationDialog(
                    this@WatermarkFarmasiAppActivity,
                    getString(R.string.add_watermark_error)
                )
            else {
                // Value 2 may export only a watermark that is already saved. Every other value
                // exports straight away.
                if (PreferenceKeeper.instance?.userSubscription != 2 || isSavedWatermark) {

                    // Only rl_zoom_view is captured. Its file path, not the bitmap, is passed on
                    // to SaveShareActivity.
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

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Back closes the screen without exporting or saving.
            finish()
        }
        // The colour button shows the seek bar and closes the picker, which also restores
        // dragging.
        findViewById<LinearLayout>(R.id.ll_color).setOnClickListener {
            findViewById<ColorSeekBar>(R.id.color_seek_bar).visibility= VISIBLE
            findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = GONE
            findViewById<ImageView>(R.id.iv_magnifier).visibility = GONE
            findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(MultiTouchListener())
        }
        findViewById<CustomEditText>(R.id.edt_watermark).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // The "enter" key was released
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only ACTION_UP with non-blank text is consumed. ACTION_DOWN and blank input
                    // return false, so the key still reaches the field.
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
        // Closing the editor does not call setTextClick, so the typed text is discarded.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {

            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= GONE
        }

        // `view` is reused for each style include. The text view lookups are scoped to it, so each
        // one comes from that include's layout.
        var view = findViewById<View>(R.id.include_layout_style)
        view.findViewById<CustomTextView>(R.id.tv_style0_farmasi_text1).setOnClickListener {
            // selectedTextPos is the index of the text being edited within its style: 0, 1 or 2.
            selectedTextPos = 0
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.olivia_regular))
            // allowedLength is set per field before the editor is filled. Most fields use 35.
            // Style 2's first two texts use 20, and style 4's first text uses 5.
            allowedLength=35
            // The editor is prefilled with the text already shown, so editing starts from the
            // current label.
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
            allowedLength=20
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFont(getString(R.string.abhaya_libre_extra_bold))
            findViewById<CustomEditText>(R.id.edt_watermark).setText(findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text1).text.toString())

        }
        // Style 2's second text is the only field that uses the large font variant. It is also the
        // only one trimmed before going into the editor, so surrounding spaces in that label are
        // dropped.
        findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text2).setOnClickListener {
            allowedLength=20
            selectedTextPos = 1
            findViewById<RelativeLayout>(R.id.rl_enter_text).visibility= VISIBLE
            findViewById<CustomEditText>(R.id.edt_watermark).requestFocus()
            setEdittextFontLarge(getString(R.string.euphoria_script_regular))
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

}
