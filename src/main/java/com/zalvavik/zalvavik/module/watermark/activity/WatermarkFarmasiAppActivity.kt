package com.zalvavik.zalvavik.module.watermark.activity

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.R
import com.divyanshu.colorseekbar.ColorSeekBar
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.module.watermark.adapter.AdapterSavedWatermarks
import com.zalvavik.zalvavik.module.watermark.adapter.AdapterWatermarkStyle
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResult
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.ImageColorPicker
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.utils.multitouch.MultiTouchListener
import kotlinx.android.synthetic.main.activity_watermark_farmasi_app.*
import java.io.File

class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {
    var isSavedWatermark = false
    lateinit var adapterSavedWatermarks: AdapterSavedWatermarks
    lateinit var savedWatermarkList: ArrayList<SavedWatermarkResult>
    private var layoutManager: LinearLayoutManager? = null
    var selectedView: View? = null

    private var imgBitmap: Bitmap? = null
    private var selectedTextPos = 0
    private var centreX = 0f
    private var centreY = 0f

    private var src: Bitmap? = null
    private var skip = 0
    private var selectedWatermark: Int = -1
    var isUpload = true

    lateinit var wrappedDrawableRemove: Drawable
    private lateinit var wrappedDrawableUpload: Drawable

    private var allowedLength = 5



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watermark_farmasi_app)
        DialogUtils.showValidationDialog(this, getString(R.string.watermark_info))
        init()
    }

    private fun init() {
        savedWatermarkList = ArrayList()
        val imagePath = intent.getStringExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH)
        // A missing IMAGE_PATH extra passes null to File, which throws.
        var imageFile = File(imagePath)
        setDrawables()
        setStyleRecycler()
        setClickListeners()
        setTouchListeners()
        // A null preference instance counts as not subscribed here.
        if (PreferenceKeeper.getInstance()?.userSubscription == 1) {
            iv_remove_pro.visibility = View.VISIBLE
        }
        tv_remove_watermark.setText(getString(R.string.upload_watermark))
        iv_remove.setImageResource(R.drawable.upload)
        color_seek_bar.setOnColorChangeListener(object : ColorSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(color: Int) {
                setColor(color)
            }
        })

        rl_style.setOnTouchListener(MultiTouchListener())

        // These fixed 1200x400 px params with negative margins apply until the layout callback
        // overwrites width and height. If the bitmap fails to load, they stay as set here.
        val params = FrameLayout.LayoutParams(1200, 400)
        params.setMargins(-50, -50, -250, -250)
        rl_style.setLayoutParams(params)
        imgBitmap = AppUtils.getBitmapFromFile(imageFile)
        if (imgBitmap != null) {
            iv_design.setImageBitmap(imgBitmap)
            image_color_picker.setImageBitmap(imgBitmap)
            image_color_picker.setRadius(25)
            image_color_picker.setMFactor(3)
            iv_design.clearAspectRatio()
            val vto: ViewTreeObserver = iv_design.getViewTreeObserver()
            if (vto.isAlive) {
                vto.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself first so the sizing below runs once. Later
                        // layout passes will not resize the overlays again.
                        iv_design.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                        // The image's measured size exists only after layout. Copying it makes the
                        // zoom area and the style overlay cover exactly the displayed image.
                        zoom_view.getLayoutParams().width = iv_design.width
                        zoom_view.getLayoutParams().height = iv_design.height
                        rl_style.getLayoutParams().height = iv_design.height
                        rl_style.getLayoutParams().width = iv_design.width
                    }
                })
            }
        }

        image_color_picker.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                try {
                    // Map the picker centre from view coordinates to bitmap coordinates
                    val viewCoordinateToBitmap = Matrix()
                    // Inverting the image matrix turns view coordinates into bitmap pixel
                    // coordinates, so the picker centre samples the pixel actually drawn under it,
                    // whatever scaling or offset the view applies.
                    image_color_picker.imageMatrix.invert(viewCoordinateToBitmap)

                    val point = floatArrayOf(
                        ImageColorPicker.mCenterX,
                        ImageColorPicker.mCenterY
                    )
                    viewCoordinateToBitmap.mapPoints(point)
                    val x = point[0]
                    val y = point[1]

                    // Coordinates are truncated toward zero. A point mapped outside the bitmap
                    // makes getPixel throw, and a null imgBitmap throws here too; both land in the
                    // catch, so the colour simply stays unchanged.
                    val pixelcolor = imgBitmap!!.getPixel(x.toInt(), y.toInt())
                    setColor(pixelcolor)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.d("Exception", "" + Unit)
                }
                // A null event, or any action other than lifting the finger, hides the magnifier.
                // It is shown only on ACTION_UP.
                if (event?.action == MotionEvent.ACTION_UP) {
                    // Shifts the magnifier 100 px left and up from the lift point. For example,
                    // lifting at (300, 400) places it at (200, 300).
                    centreX = event.x - 100
                    centreY = event.y - 100

                    iv_magnifier.x = centreX
                    iv_magnifier.y = centreY
                    iv_magnifier.visibility = View.VISIBLE

                } else {
                    iv_magnifier.visibility = View.GONE
                }
                // Returning false leaves the event unconsumed, so the picker view still receives
                // the touch itself.
                return false
            }
        })

        setTextLimit()
        // The saved-watermarks badge is hidden only for subscription 2. Any other value, or a null
        // instance, shows it.
        if (PreferenceKeeper.getInstance()?.userSubscription != 2) {
            iv_saved_watermarks_pro.visibility = View.VISIBLE
        } else {
            iv_saved_watermarks_pro.visibility = View.GONE
        }
    }

    private fun setStyleRecycler() {
        val list = ArrayList<Int>()
        // Only subscription 1 gets farmasi_free at position 0, which shifts every style one index
        // later than in the other branch.
        if (PreferenceKeeper.getInstance()?.userSubscription == 1) {
            list.add(R.drawable.farmasi_free)
            // A null preference instance or a null language compares unequal to "en", so the
            // Spanish set is used.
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

        val styleAdapter = AdapterWatermarkStyle(this, list, this)
        rv_styles.adapter = styleAdapter
        rv_styles.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }




}
