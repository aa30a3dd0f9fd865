/*
 * Lets the user crop one photo to a chosen shape before it is watermarked. The image arrives
 * either as a URL, downloaded on a background thread while Glide shows a preview in iv_design, or
 * as a local file path decoded at once; either way it ends up in imgBitmap and is shown in
 * crop_image_view. Each of the sixteen format rows sets a crop aspect ratio on crop_image_view, or
 * clears it, and marks itself as the highlighted row through setDrawablesBlack followed by
 * setDrawableWhite. Tapping next saves the crop, or the whole bitmap, to a file and starts a
 * flavor-specific watermark screen with that file's path.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.app.BuildConfig
import com.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.BitmapUtils
import com.zalvavik.zalvavik.view.CustomTextView
import com.theartofdev.edmodo.cropper.CropImageView
import kotlinx.android.synthetic.main.activity_design.*
import java.io.File
import java.io.IOException
import java.net.URL

class DesignActivity : BaseActivity() {

    /**
     * Source URL taken from the intent; when it is null or empty, the image is read from the
     * IMAGE_PATH extra instead.
     */
    var imgUrl: String?=null
    /**
     * The full, uncropped image. Every format row reloads crop_image_view from it, so it stays the
     * source for all later crops. Reading it before either load path has set it throws.
     */
    lateinit var imgBitmap: Bitmap
    /**
     * Set only when next is tapped, just before it is written to a file.
     */
    private lateinit var croppedImgBitmap: Bitmap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_design)
        init()
    }

    /**
     * Loads the image from one of the two extras, then wires the back, next and format-row
     * listeners, and finally resets every row to the unselected look.
     */
    private fun init() {

        // getStringExtra gives null when the extra is missing. The catch only logs, which leaves
        // imgUrl null so that the file-path branch is tried.
        try {
            imgUrl = intent.getStringExtra(AppConstant.INTENT_EXTRAS.IMAGE_URL)

        } catch (e: Exception) {
            Log.d("Exception", e.toString())
        }

        // A null or empty URL selects the local-file branch. If IMAGE_PATH is also empty, nothing
        // is loaded and imgBitmap stays unset.
        if (TextUtils.isEmpty(imgUrl)) {
            val imagePath = intent.getStringExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH)

            if (!TextUtils.isEmpty(imagePath)) {

                val file = File(imagePath)

                try {
                    // A file that does not decode throws or gives a null bitmap; either way
                    // imgBitmap stays unset, the retry toast shows and the screen closes.
                    imgBitmap = AppUtils.getBitmapFromFile(file)

                } catch (ex: Exception) {
                }
                // isInitialized is the only failure signal here, because the catch above swallows
                // the error. The return stops init(), so no listeners are wired on a screen that
                // is closing.
                if (!::imgBitmap.isInitialized) {
                    showToast(getString(R.string.please_try_again))
                    finish()
                    return
                }

                crop_image_view.setImageBitmap(imgBitmap)

                ll_no_crop.performClick()

                // These two calls run after the click above, so whatever that click set, the view
                // ends up free-form with the crop overlay hidden.
                crop_image_view.clearAspectRatio()
                crop_image_view.setShowCropOverlay(false)
            }

        } else {

            // The progress bar stays up until the UI-thread block below dismisses it, on success
            // and on failure alike.
            showProgressBar(this)

            // The network read runs on its own thread, and its result is handed back to the main
            // thread through runOnUiThread.
            Thread(Runnable {
                try {
                    val url = URL(imgUrl)
                    // use closes the connection's stream after decoding, even when decoding
                    // throws.
                    imgBitmap = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    showToast(e.message)
                }

                // This block is posted to the main thread, which is still busy running init(). It
                // therefore runs only after every listener below has been registered.
                runOnUiThread(Runnable {

                    dismissProgressBar()
                    // A failed download (or an image that does not decode) leaves imgBitmap unset.
                    if (!::imgBitmap.isInitialized) return@Runnable finish()

                    // Replaces the Glide preview with the crop view now that the full bitmap is in
                    // memory.
                    iv_design.visibility = View.GONE
                    crop_image_view.visibility = View.VISIBLE
                    crop_image_view.setImageBitmap(imgBitmap)

                    crop_image_view.setShowCropOverlay(false)
                    // Runs the no-crop listener, so the screen opens with that row highlighted, a
                    // free aspect ratio and the crop overlay visible.
                    ll_no_crop.performClick()
                })
            }).start()

            if (!TextUtils.isEmpty(imgUrl)) {
                // Glide shows the same URL in iv_design as a preview while the background thread
                // fetches the bitmap used for cropping; the placeholder appears while loading and
                // on error.
                Glide.with(this).load(imgUrl)
                    .apply(RequestOptions().error(R.drawable.placeholder).placeholder(R.drawable.placeholder)).into(iv_design)
            }
        }

        iv_design_back.setOnClickListener {
            finish()
        }


        // Uses the crop when the view yields one and the full image otherwise. Any exception,
        // including reading imgBitmap before it was set, is caught below and shown as the retry
        // toast, so the screen stays open.
        tv_next.setOnClickListener {

            try {
                if (crop_image_view != null) {

                    if (crop_image_view.croppedImage != null) {
                        croppedImgBitmap = crop_image_view.croppedImage
                    } else {
                        croppedImgBitmap = imgBitmap
                    }
                } else {

                    croppedImgBitmap = imgBitmap
                }
                Log.d("", "")
                // Save the cropped image to a file
                val savedFile = BitmapUtils.saveBitmap(croppedImgBitmap, this)


                // Pick the watermark screen for the build flavor
                var intent: Intent
                // This build's flavor (prodFarmasi) contains neither marker, so the Farmasi
                // watermark screen is the one started.
                if (BuildConfig.FLAVOR.contains("ZalvaVik")) {
                    intent = Intent(this, WatermarkActivity::class.java)
                } else if (BuildConfig.FLAVOR.contains("PhotoApp")) {
                    // contains is a case-sensitive substring test checked in order: a flavor such
                    // as prodPhotoApp lands here, and a flavor holding both markers takes the
                    // first branch.
                    intent = Intent(this, WatermarkPhotoAppActivity::class.java)
                } else {
                    intent = Intent(this, WatermarkFarmasiAppActivity::class.java)
                }

                // The saved file's absolute path is passed under IMAGE_PATH, the same key this
                // screen reads for local images.
                intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, savedFile.getAbsolutePath())
                // This screen is not finished here, so going back from the watermark screen
                // returns to it.
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("ERROR", e.toString())
                showToast(getString(R.string.please_try_again))
            }


        }

        // Every format row follows the same sequence. clearImage followed by
        // setImageBitmap(imgBitmap) reloads the full original, so a new crop starts from the whole
        // image rather than from an earlier crop. The aspect ratio is then fixed or cleared, and
        // the highlight moves to this row.
        ll_no_crop.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.setShowCropOverlay(true)
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.clearAspectRatio()
            setDrawablesBlack()
            setDrawableWhite(iv_no_Crop,
                             tv_no_crop,
                             R.drawable.no_crop,
                             ll_no_crop)
        }
        // 1:1 gives a square crop window, the same ratio the Instagram row uses.
        ll_square.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.setShowCropOverlay(true)
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(1, 1)
            setDrawablesBlack()
            setDrawableWhite(iv_square,
                             tv_square,
                             R.drawable.square,
                             ll_square)
        }
        // 9:16 is portrait: a window 900 pixels wide is 1600 tall. The Instagram story row uses
        // the same ratio.
        ll_9_16.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.setShowCropOverlay(true)
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(9, 16)
            setDrawablesBlack()
            setDrawableWhite(iv_9_16,
                             tv_9_16,
                             R.drawable.img9_16,
                             ll_9_16)
        }
        // 16:9 is landscape: a window 1600 pixels wide is 900 tall. The Facebook cover row uses
        // the same ratio.
        ll_16_9.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.setShowCropOverlay(true)
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(16, 9)
            setDrawablesBlack()
            setDrawableWhite(iv_16_9,
                             tv_16_9,
                             R.drawable.img16_9,
                             ll_16_9)
        }
        // 4:3 is landscape: a window 800 pixels wide is 600 tall.
        ll_4_3.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.setShowCropOverlay(true)
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(4, 3)
            setDrawablesBlack()
            setDrawableWhite(iv_4_3,
                             tv_4_3,
                             R.drawable.img4_3,
                             ll_4_3)
        }
        // 3:4 is the portrait mirror of the 4:3 row: a window 600 pixels wide is 800 tall.
        ll_3_4.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.setShowCropOverlay(true)
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(3, 4)
            setDrawablesBlack()
            setDrawableWhite(iv_3_4,
                             tv_3_4,
                             R.drawable.img3_4,
                             ll_3_4)
        }
        ll_insta_story.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.setShowCropOverlay(true)
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(9, 16)
            setDrawablesBlack()
            setDrawableWhite(iv_insta_story,
                             tv_insta_story,
                             R.drawable.instagram,
                             ll_insta_story)
        }
        ll_insta.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.setShowCropOverlay(true)
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(1, 1)
            setDrawablesBlack()
            setDrawableWhite(iv_insta,
                             tv_insta,
                             R.drawable.instagram,
                             ll_insta)
        }
        // Free-form like the no-crop row; only the highlighted row differs.
        ll_fb.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.setShowCropOverlay(true)
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.clearAspectRatio()
            setDrawablesBlack()
            setDrawableWhite(iv_fb,
                             tv_fb,
                             R.drawable.facebook,
                             ll_fb)
        }
        ll_fb_cover_photo.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.setShowCropOverlay(true)
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(16, 9)
            setDrawablesBlack()
            setDrawableWhite(iv_fb_cover_photo,
                             tv_fb_cover_photo,
                             R.drawable.facebook,
                             ll_fb_cover_photo)
        }
        // 2:1, the same ratio as the event photo row: a window 1000 pixels wide is 500 tall.
        ll_fb_group_photo.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.setShowCropOverlay(true)
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(2, 1)
            setDrawablesBlack()
            setDrawableWhite(iv_fb_group_cover_photo,
                             tv_fb_group_cover_photo,
                             R.drawable.facebook,
                             ll_fb_group_photo)
        }
        ll_fb_event_photo.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.setShowCropOverlay(true)
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(2, 1)
            setDrawablesBlack()
            setDrawableWhite(iv_fb_event_cover_photo,
                             tv_fb_event_cover_photo,
                             R.drawable.facebook,
                             ll_fb_event_photo)
        }
        // Free-form, like the no-crop and Facebook rows.
        ll_twitter_post.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.setShowCropOverlay(true)
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.clearAspectRatio()
            setDrawablesBlack()
            setDrawableWhite(iv_twitter_post,
                             tv_twitter_post,
                             R.drawable.twitter_1,
                             ll_twitter_post)
        }
        // 3:1: a window 1200 pixels wide is 400 tall.
        ll_twitter_header.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.setShowCropOverlay(true)
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(3, 1)
            setDrawablesBlack()
            setDrawableWhite(iv_twitter_header,
                             tv_twitter_header,
                             R.drawable.twitter_1,
                             ll_twitter_header)
        }
        // 2:3 is portrait: a window 600 pixels wide is 900 tall.
        ll_pinterest.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.setShowCropOverlay(true)
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(2, 3)
            setDrawablesBlack()
            setDrawableWhite(iv_pinterest,
                             tv_pinterest,
                             R.drawable.pinterest,
                             ll_pinterest)
        }
        // 6:2 reduces to 3:1, the same shape as the Twitter header: a window 1200 pixels wide is
        // 400 tall.
        ll_youtube_cover.setOnClickListener {
            crop_image_view.clearImage()
            crop_image_view.setShowCropOverlay(true)
            iv_design.visibility = View.GONE
            crop_image_view.visibility = View.VISIBLE
            crop_image_view.setImageBitmap(imgBitmap)
            crop_image_view.setAspectRatio(6, 2)
            setDrawablesBlack()
            setDrawableWhite(iv_youtube_cover,
                             tv_youtube_cover,
                             R.drawable.utube,
                             ll_youtube_cover)
        }

        // Starts with every row unselected. On the URL path, the later no-crop click then selects
        // one row.
        setDrawablesBlack()
    }

    /**
     * Marks one row as selected by tinting its icon white, turning its label white and giving it
     * the bg_black background. Callers run setDrawablesBlack first, so the previous selection is
     * cleared and only this row looks active. The !! throws if the drawable resource cannot be
     * loaded.
     */
    private fun setDrawableWhite(imgView: ImageView,
                                 txtView: CustomTextView,
                                 drawable: Int,
                                 ll: LinearLayout) {

        val icon = AppCompatResources.getDrawable(this, drawable)
        // wrap returns a drawable that DrawableCompat.setTint can tint on every supported platform
        // level.
        val wrapped = DrawableCompat.wrap(icon!!)
        DrawableCompat.setTint(wrapped, Color.WHITE)
        imgView.setImageDrawable(wrapped)
        txtView.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
        ll.setBackgroundResource(R.drawable.bg_black)
    }

    /**
     * Resets all sixteen rows to the unselected look: black-tinted icons, black labels and
     * bg_white backgrounds. A fresh drawable is fetched from resources for each icon group before
     * it is tinted.
     */
    private fun setDrawablesBlack() {
        var icon = AppCompatResources.getDrawable(this, R.drawable.no_crop)
        var wrapped = DrawableCompat.wrap(icon!!)
        DrawableCompat.setTint(wrapped, Color.BLACK)
        iv_no_Crop.setImageDrawable(wrapped)

        icon = AppCompatResources.getDrawable(this, R.drawable.square)
        wrapped = DrawableCompat.wrap(icon!!)
        DrawableCompat.setTint(wrapped, Color.BLACK)
        iv_square.setImageDrawable(wrapped)

        icon = AppCompatResources.getDrawable(this, R.drawable.img9_16)
        wrapped = DrawableCompat.wrap(icon!!)
        DrawableCompat.setTint(wrapped, Color.BLACK)
        iv_9_16.setImageDrawable(wrapped)

        icon = AppCompatResources.getDrawable(this, R.drawable.img16_9)
        wrapped = DrawableCompat.wrap(icon!!)
        DrawableCompat.setTint(wrapped, Color.BLACK)
        iv_16_9.setImageDrawable(wrapped)

        icon = AppCompatResources.getDrawable(this, R.drawable.img3_4)
        wrapped = DrawableCompat.wrap(icon!!)
        DrawableCompat.setTint(wrapped, Color.BLACK)
        iv_3_4.setImageDrawable(wrapped)

        icon = AppCompatResources.getDrawable(this, R.drawable.img4_3)
        wrapped = DrawableCompat.wrap(icon!!)
        DrawableCompat.setTint(wrapped, Color.BLACK)
        iv_4_3.setImageDrawable(wrapped)

        // One tinted drawable is set on both Instagram rows.
        icon = AppCompatResources.getDrawable(this, R.drawable.instagram)
        wrapped = DrawableCompat.wrap(icon!!)
        DrawableCompat.setTint(wrapped, Color.BLACK)
        iv_insta.setImageDrawable(wrapped)
        iv_insta_story.setImageDrawable(wrapped)

        icon = AppCompatResources.getDrawable(this, R.drawable.facebook)
        wrapped = DrawableCompat.wrap(icon!!)
        DrawableCompat.setTint(wrapped, Color.BLACK)
        iv_fb.setImageDrawable(icon)
        iv_fb_group_cover_photo.setImageDrawable(icon)
        iv_fb_cover_photo.setImageDrawable(icon)
        iv_fb_event_cover_photo.setImageDrawable(icon)

        // One tinted drawable is set on both Twitter rows.
        icon = AppCompatResources.getDrawable(this, R.drawable.twitter_1)
        wrapped = DrawableCompat.wrap(icon!!)
        DrawableCompat.setTint(wrapped, Color.BLACK)
        iv_twitter_header.setImageDrawable(wrapped)
        iv_twitter_post.setImageDrawable(wrapped)

        icon = AppCompatResources.getDrawable(this, R.drawable.pinterest)
        wrapped = DrawableCompat.wrap(icon!!)
        DrawableCompat.setTint(wrapped, Color.BLACK)
        iv_pinterest.setImageDrawable(wrapped)

        icon = AppCompatResources.getDrawable(this, R.drawable.utube)
        wrapped = DrawableCompat.wrap(icon!!)
        DrawableCompat.setTint(wrapped, Color.BLACK)
        iv_youtube_cover.setImageDrawable(wrapped)

        // Labels are reset to black so that the white label set by setDrawableWhite stays readable
        // only on the selected row.
        tv_no_crop.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_square.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_9_16.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_16_9.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_3_4.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_4_3.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_insta.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_insta_story.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_fb.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_fb_cover_photo.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_fb_event_cover_photo.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_fb_group_cover_photo.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_twitter_header.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_twitter_post.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_pinterest.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        tv_youtube_cover.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))

        // Backgrounds are reset here so that only the row later passed to setDrawableWhite gets
        // bg_black.
        ll_no_crop.setBackgroundResource(R.drawable.bg_white)
        ll_square.setBackgroundResource(R.drawable.bg_white)
        ll_9_16.setBackgroundResource(R.drawable.bg_white)
        ll_16_9.setBackgroundResource(R.drawable.bg_white)
        ll_3_4.setBackgroundResource(R.drawable.bg_white)
        ll_4_3.setBackgroundResource(R.drawable.bg_white)
        ll_insta_story.setBackgroundResource(R.drawable.bg_white)
        ll_insta.setBackgroundResource(R.drawable.bg_white)
        ll_fb.setBackgroundResource(R.drawable.bg_white)
        ll_fb_cover_photo.setBackgroundResource(R.drawable.bg_white)
        ll_fb_event_photo.setBackgroundResource(R.drawable.bg_white)
        ll_fb_group_photo.setBackgroundResource(R.drawable.bg_white)
        ll_twitter_post.setBackgroundResource(R.drawable.bg_white)
        ll_twitter_header.setBackgroundResource(R.drawable.bg_white)
        ll_pinterest.setBackgroundResource(R.drawable.bg_white)
        ll_youtube_cover.setBackgroundResource(R.drawable.bg_white)
    }

}
