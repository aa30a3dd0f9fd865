package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView

import com.app.R
import com.divyanshu.colorseekbar.ColorSeekBar
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.utils.CustomFrameLayout
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.ImageColorPicker
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.multitouch.MultiTouchListener
import com.zalvavik.zalvavik.view.CustomEditText
import com.zalvavik.zalvavik.view.CustomTextView

class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {

    /**
     * -1 means no watermark is chosen. setInitialText has no branch for -1, so -1 and any other
     * value outside 0..7 fall into its style8 branch.
     */
    private var selectedWatermark: Int = -1
    private var allowedLength: Int = 5
    /**
     * True while the remove button offers upload. It is set back to true together with the upload
     * label and icon after a removal.
     */
    var isUpload = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera and gallery picks are handled by the manager
        when (requestCode) {
            0, 1 -> GalleryCameraHandlingManager.getInstance().onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Gallery and camera permission answers are handled by the manager
        when (requestCode) {
            2,
            3 -> GalleryCameraHandlingManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

    }

    /**
     * Used for the cancel button. It only closes the dialog and leaves the watermark as it was.
     */
    private inner class RemoveWatermarkDialogClickListener internal constructor(private val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    private fun showRemoveWatermarkDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A non-cancelable dialog can only be closed by tv_ok or tv_cancel, so back and outside
        // taps do nothing.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.inflater_dialog)
        val tvMessage = dialog.findViewById<CustomTextView>(com.farmasi.photoapp.R.id.tv_message)
        tvMessage.text = getString(R.string.remove_watermark_warning)
        val tvOk = dialog.findViewById<CustomTextView>(com.farmasi.photoapp.R.id.tv_ok)
        val tvNo = dialog.findViewById<CustomTextView>(R.id.tv_cancel)
        tvNo.visibility = View.VISIBLE
        // Confirming returns the screen to the no-watermark state. The editing tools are hidden,
        // the button label and icon switch to upload, isUpload is set, and the selection is reset
        // to -1.
        tvOk.setOnClickListener {
            findViewById<FrameLayout>(R.id.zoom_view).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_watermark).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_color).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_upload_watermark).visibility = View.GONE
            findViewById<ColorSeekBar>(R.id.color_seek_bar).visibility = View.GONE
            findViewById<ImageColorPicker>(R.id.image_color_picker).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_magnifier).visibility = View.GONE
            // rl_style gets a new MultiTouchListener before it is hidden. The next time it is
            // shown, it starts with a new listener.
            findViewById<CustomFrameLayout>(R.id.rl_style).setOnTouchListener(MultiTouchListener())
            // iv_remove_pro is shown only when userSubscription is 1. Otherwise its visibility is
            // left unchanged.
            if (PreferenceKeeper.getInstance()?.userSubscription == 1) {
                findViewById<ImageView>(R.id.iv_remove_pro).visibility = View.VISIBLE
            }
            findViewById<CustomTextView>(R.id.tv_remove_watermark).text = getString(R.string.upload_watermark)
            findViewById<ImageView>(R.id.iv_remove).setImageDrawable(wrappedDrawableUpload)
            isUpload = true
            findViewById<CustomFrameLayout>(R.id.rl_style).visibility = View.GONE
            selectedWatermark = -1
            dialog.dismiss()
        }
        tvNo.setOnClickListener(RemoveWatermarkDialogClickListener(dialog))
        dialog.show()
    }

    private fun setTextLimit() {
        findViewById<CustomEditText>(R.id.edt_watermark).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                var taskText = findViewById<CustomEditText>(R.id.edt_watermark).text.toString()
                // An empty field hides tv_done. INVISIBLE keeps its layout space, so nothing
                // around it shifts.
                if (TextUtils.isEmpty(taskText)) {
                    findViewById<CustomTextView>(R.id.tv_done).visibility = View.INVISIBLE
                } else {
                    // The check uses the length after the edit. With allowedLength 5, a sixth
                    // character makes the length 6, so the text is cut back to 5.
                    if (taskText.length >= allowedLength + 1) {
                        showToast(getString(R.string.limit_reached) + "(" + allowedLength + ") " + getString(R.string.limit_reached2))
                        taskText = taskText.substring(0, allowedLength)
                        // Calling setText runs this watcher again with the cut text. That second
                        // pass is what shows tv_done, because this pass returns early.
                        findViewById<CustomEditText>(R.id.edt_watermark).setText(taskText)
                        // The caret goes to the end of the cut text. Setting the text resets the
                        // cursor, and a position past allowedLength would be out of range.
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
        // Placeholder texts are set only when userSubscription is 2. For any other value, or a
        // missing PreferenceKeeper instance, the style views keep their current text.
        if (PreferenceKeeper.getInstance()?.userSubscription == 2) {
            if (selectedWatermark == 0) {
                findViewById<View>(R.id.include_layout_style).findViewById<CustomTextView>(R.id.tv_style0_farmasi_text1).text = getString(R.string.static_your_name)
            } else if (selectedWatermark == 1) {
                findViewById<View>(R.id.include_layout_style1).findViewById<CustomTextView>(R.id.tv_style1_farmasi_text1).text = getString(R.string.static_your_name)
            } else if (selectedWatermark == 2) {
                var yourText = getString(R.string.static_your)
                yourText = yourText.toUpperCase()
                findViewById<View>(R.id.include_layout_style2).findViewById<CustomTextView>(R.id.tv_style2_farmasi_text1).text = yourText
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
     * The card and its background view are always shown together.
     */
    private fun showSavedWatermarks() {
        findViewById<CardView>(R.id.card_view).visibility = View.VISIBLE
        findViewById<View>(R.id.view_bg).visibility = View.VISIBLE
    }

}
