/*
 * Receives the picked image path and, if the file holds at least 1 KB, switches the watermark
 * activity into image mode. It shows the style frame, zoom view and watermark image, resets the
 * remove control, marks the image as selected and saved, sizes the frame, and loads the decoded
 * bitmap with Glide.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.CustomFrameLayout
import com.zalvavik.zalvavik.utils.ImageUriProvider
import com.zalvavik.zalvavik.view.CustomTextView
import java.io.File

/**
 * On selection shows the picked image as the watermark.
 */
class SelectImageUriProvider(private val listener: SelectImageDialogListener) :
    ImageUriProvider {
    override fun getImagePathWithUri(imagepath: Any?, uri: Uri?) {
        // A null path does nothing, and the uri argument is never read.
        imagepath?.let {
            val file = File(it.toString())
            // Integer division drops files under 1024 bytes: a 1023-byte file gives 0 and is
            // ignored, while a 1024-byte file gives 1.
            if ((file.length() / 1024) > 0) {
                listener.activity.findViewById<CustomFrameLayout>(R.id.rl_style).visibility =
                    View.VISIBLE
                listener.activity.findViewById<FrameLayout>(R.id.zoom_view).visibility =
                    View.VISIBLE
                listener.activity.findViewById<ImageView>(R.id.iv_watermark).visibility =
                    View.VISIBLE
                // Only the activity's isUpload flag is cleared here; selectedView and
                // isSavedWatermark are set further down.
                listener.activity.isUpload = false
                listener.activity.findViewById<ImageView>(R.id.iv_remove_pro).visibility =
                    View.GONE
                listener.activity.findViewById<CustomTextView>(R.id.tv_remove_watermark).text =
                    listener.activity.getString(R.string.remove_watermark)
                listener.activity.findViewById<ImageView>(R.id.iv_remove)
                    .setImageDrawable(listener.activity.wrappedDrawableRemove)
                listener.activity.selectedView =
                    listener.activity.findViewById<View>(R.id.iv_watermark)
                listener.activity.isSavedWatermark = true
                // The frame has a fixed size of 1200 by 400 raw pixels, with no density scaling.
                // It gets negative margins of 50 on the left and top and 250 on the right and
                // bottom.
                val relativeLayoutParams = FrameLayout.LayoutParams(1200, 400)
                relativeLayoutParams.leftMargin = -50
                relativeLayoutParams.topMargin = -50
                relativeLayoutParams.bottomMargin = -250
                relativeLayoutParams.rightMargin = -250
                listener.activity.findViewById<CustomFrameLayout>(R.id.rl_style).layoutParams =
                    relativeLayoutParams

                // AppUtils decodes the file to a bitmap, and Glide shows the placeholder drawable
                // until that bitmap is set on iv_watermark.
                val bitmap = AppUtils.getBitmapFromFile(file)

                Glide.with(listener.activity)
                    .load(bitmap)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                    .into(listener.activity.findViewById<ImageView>(R.id.iv_watermark))
            }
        }
    }
}
