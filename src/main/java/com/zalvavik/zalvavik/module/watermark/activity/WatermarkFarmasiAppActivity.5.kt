package com.zalvavik.zalvavik.module.watermark.activity

import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView

import com.app.R
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.utils.CustomFrameLayout
import com.zalvavik.zalvavik.utils.ImageColorPicker
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.multitouch.MultiTouchListener
import com.zalvavik.zalvavik.view.CustomEditText
import com.zalvavik.zalvavik.view.CustomTextView

class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {

    /**
     * -1 means no text has been touched yet. setTextClick treats it like 0 and writes into the
     * style0 text.
     */
    private var selectedWatermark = -1
    private var selectedTextPos = 0  //0 for 1st text and so on ...


    private fun setTouchListeners() {

        // Touching a watermark text selects it as the target for the entered text
        val view_style = findViewById<View>(R.id_2.include_layout_style)
        // Each listener acts only on ACTION_DOWN, so a drag or tap over the text re-selects it
        // once. The handler returns false, so the touch is not consumed and other handling of the
        // gesture continues.
        view_style.findViewById<CustomTextView>(R.id_2.tv_style0_farmasi_text1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 0
                selectedTextPos = 0
            }
            false
        }

        val view_style1 = findViewById<View>(R.id_2.include_layout_style1)
        view_style1.findViewById<CustomTextView>(R.id_2.tv_style1_farmasi_text1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 1
                selectedTextPos = 0
            }
            false
        }

        val view_style2 = findViewById<View>(R.id_2.include_layout_style2)
        view_style2.findViewById<CustomTextView>(R.id_2.tv_style2_farmasi_text1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 2
                selectedTextPos = 0
            }
            false
        }
        // Style2 has separate targets for text1 and text3. setTextClick sends any position other
        // than 0 or 1 to text3, which matches the 2 set here.
        view_style2.findViewById<CustomTextView>(R.id_2.tv_style2_farmasi_text3).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 2
                selectedTextPos = 2
            }
            false
        }

        val view_style3 = findViewById<View>(R.id_2.include_layout_style3)
        // Only text2 of style3 gets a listener. Position 1 lands in setTextClick's else branch,
        // which writes text2.
        view_style3.findViewById<CustomTextView>(R.id_2.tv_style3_farmasi_text2).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 3
                selectedTextPos = 1
            }
            false
        }

        val view_style4 = findViewById<View>(R.id_2.include_layout_style4)
        view_style4.findViewById<CustomTextView>(R.id_2.tv_style4_farmasi_text1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 4
                selectedTextPos = 0
            }
            false
        }
        view_style4.findViewById<CustomTextView>(R.id_2.tv_style4_farmasi_text2).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 4
                selectedTextPos = 1
            }
            false
        }

        val view_style5 = findViewById<View>(R.id_2.include_layout_style5)
        view_style5.findViewById<CustomTextView>(R.id_2.tv_style5_farmasi_text1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 5
                selectedTextPos = 0
            }
            false
        }

        val view_style6 = findViewById<View>(R.id_2.include_layout_style6)
        view_style6.findViewById<CustomTextView>(R.id_2.tv_style6_farmasi_text1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 6
                selectedTextPos = 0
            }
            false
        }

        val view_style7 = findViewById<View>(R.id_2.include_layout_style7)
        view_style7.findViewById<CustomTextView>(R.id_2.tv_style7_farmasi_text1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 7
                selectedTextPos = 0
            }
            false
        }

        val view_style8 = findViewById<View>(R.id_2.include_layout_style8)
        view_style8.findViewById<CustomTextView>(R.id_2.tv_style8_farmasi_text1).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 8
                selectedTextPos = 0
            }
            false
        }
        view_style8.findViewById<CustomTextView>(R.id_2.tv_style8_farmasi_text2).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectedWatermark = 8
                selectedTextPos = 1
            }
            false
        }
    }


    /**
     * Closes the topmost layer first: the text entry panel, then the card, and only then the
     * activity. If the checks are reordered, one back press could close the activity with a panel
     * still open.
     */
    override fun onBackPressed() {
        if (findViewById<RelativeLayout>(R.id_2.rl_enter_text).visibility == View.VISIBLE) {
            findViewById<RelativeLayout>(R.id_2.rl_enter_text).visibility = View.GONE
        }
        else if (findViewById<CardView>(R.id_2.card_view).visibility == View.VISIBLE) {
            findViewById<CardView>(R.id_2.card_view).visibility = View.GONE
        }
        else
            finish()
    }

    /**
     * Hides the color picker and magnifier, and gives rl_style a new MultiTouchListener, replacing
     * any touch listener set there before. It differs from setEdittextFontLarge only in the text
     * size (14 here, 25 there).
     */
    private fun setEdittextFont(font: String) {
        findViewById<ImageColorPicker>(R.id_2.image_color_picker).visibility = View.GONE
        findViewById<ImageView>(R.id_2.iv_magnifier).visibility = View.GONE
        findViewById<CustomFrameLayout>(R.id_2.rl_style).setOnTouchListener(MultiTouchListener())

        findViewById<CustomEditText>(R.id_2.edt_watermark).setCTypeFace(font)
        findViewById<CustomEditText>(R.id_2.edt_watermark).setTextSize(14f)
    }

    private fun setEdittextFontLarge(font: String) {
        findViewById<ImageColorPicker>(R.id_2.image_color_picker).visibility = View.GONE
        findViewById<ImageView>(R.id_2.iv_magnifier).visibility = View.GONE
        findViewById<CustomFrameLayout>(R.id_2.rl_style).setOnTouchListener(MultiTouchListener())

        findViewById<CustomEditText>(R.id_2.edt_watermark).setCTypeFace(font)
        findViewById<CustomEditText>(R.id_2.edt_watermark).setTextSize(25f)
    }

    /**
     * Copies the trimmed entry text into the text chosen by selectedWatermark and selectedTextPos.
     * An empty or all-space entry sets the target to an empty string. For style1, a position other
     * than 0 changes nothing. For styles 3, 5, 7 and 8, any position other than 0 writes the
     * second text. Style6 ignores the position.
     */
    private fun setTextClick() {
        if (selectedWatermark == 1) {

            if (selectedTextPos == 0) {
                val view_style1 = findViewById<View>(R.id_2.include_layout_style1)
                view_style1.findViewById<CustomTextView>(R.id_2.tv_style1_farmasi_text1).setText(findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim())
            }

        }
        else if (selectedWatermark == 2) {
            if (selectedTextPos == 0) {
                val view_style2 = findViewById<View>(R.id_2.include_layout_style2)
                view_style2.findViewById<CustomTextView>(R.id_2.tv_style2_farmasi_text1).setText(findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim())
            }
            else if (selectedTextPos == 1) {
                val text = "&nbsp;" + findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim()
                val view_style2 = findViewById<View>(R.id_2.include_layout_style2)
                view_style2.findViewById<CustomTextView>(R.id_2.tv_style2_farmasi_text2).setText(Html.fromHtml(text).toString())

            } else {
                val view_style2 = findViewById<View>(R.id_2.include_layout_style2)
                view_style2.findViewById<CustomTextView>(R.id_2.tv_style2_farmasi_text3).setText(findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim())
            }

        } else if (selectedWatermark == 3) {
            if (selectedTextPos == 0) {

                val view_style3 = findViewById<View>(R.id_2.include_layout_style3)
                view_style3.findViewById<CustomTextView>(R.id_2.tv_style3_farmasi_text1).setText(findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim())


            } else {

                val view_style3 = findViewById<View>(R.id_2.include_layout_style3)
                view_style3.findViewById<CustomTextView>(R.id_2.tv_style3_farmasi_text2).setText(findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim())


            }

        }
        else if (selectedWatermark == 4) {
            // Positions 0 and 1 go to text1 and text2. Any other position writes text3.
            if (selectedTextPos == 0) {

                val view_style4 = findViewById<View>(R.id_2.include_layout_style4)
                view_style4.findViewById<CustomTextView>(R.id_2.tv_style4_farmasi_text1).setText(findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim())


            } else if (selectedTextPos == 1) {

                val view_style4 = findViewById<View>(R.id_2.include_layout_style4)
                view_style4.findViewById<CustomTextView>(R.id_2.tv_style4_farmasi_text2).setText(findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim())


            } else {
                val view_style4 = findViewById<View>(R.id_2.include_layout_style4)
                view_style4.findViewById<CustomTextView>(R.id_2.tv_style4_farmasi_text3).setText(findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim())

            }
        }
        else if (selectedWatermark == 5) {

            if (selectedTextPos == 0) {

                val view_style5 = findViewById<View>(R.id_2.include_layout_style5)
                view_style5.findViewById<CustomTextView>(R.id_2.tv_style5_farmasi_text1).text = findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim()

            } else {
                val view_style5 = findViewById<View>(R.id_2.include_layout_style5)

                view_style5.findViewById<CustomTextView>(R.id_2.tv_style5_farmasi_text2).text = findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim()

            }
        }
        else if (selectedWatermark == 6) {

            // Style6 has one text, so selectedTextPos is not checked.
            val view_style6 = findViewById<View>(R.id_2.include_layout_style6)
            view_style6.findViewById<CustomTextView>(R.id_2.tv_style6_farmasi_text1).text = findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim()

        } else if (selectedWatermark == 7) {

            if (selectedTextPos == 0) {
                val view_style7 = findViewById<View>(R.id_2.include_layout_style7)
                view_style7.findViewById<CustomTextView>(R.id_2.tv_style7_farmasi_text1).setText(findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim())


            } else {

                val view_style7 = findViewById<View>(R.id_2.include_layout_style7)
                view_style7.findViewById<CustomTextView>(R.id_2.tv_style7_farmasi_text2).setText(findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim())
            }

        } else if (selectedWatermark == 8) {
            if (selectedTextPos == 0) {
                val view_style8 = findViewById<View>(R.id_2.include_layout_style8)
                view_style8.findViewById<CustomTextView>(R.id_2.tv_style8_farmasi_text1).setText(findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim())

            } else {
                val view_style8 = findViewById<View>(R.id_2.include_layout_style8)
                view_style8.findViewById<CustomTextView>(R.id_2.tv_style8_farmasi_text2).setText(findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim())

            }
        } else {

            // Reached for selectedWatermark 0, for the initial -1, and for any value above 8. All
            // of them write the style0 text.
            val view_style = findViewById<View>(R.id_2.include_layout_style)
            view_style.findViewById<CustomTextView>(R.id_2.tv_style0_farmasi_text1).setText(findViewById<CustomEditText>(R.id_2.edt_watermark).text.toString().trim())


        }
    }
}
