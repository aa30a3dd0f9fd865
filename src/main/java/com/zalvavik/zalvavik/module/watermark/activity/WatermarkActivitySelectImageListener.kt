/*
 * Lets the user pick a watermark image from the gallery or the camera. When a non-empty file comes
 * back, it shows the watermark editing views, gives the style frame a fixed size and margins, and
 * loads the decoded image into the watermark ImageView. The remove action of the upload dialog
 * does nothing here.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.CustomFrameLayout
import com.zalvavik.zalvavik.utils.GalleryCameraHandlingManager
import com.zalvavik.zalvavik.utils.IDialogUploadListener
import com.zalvavik.zalvavik.utils.ImageUriProvider
import java.io.File

class WatermarkActivitySelectImageListener(private val activity: WatermarkActivity) : IDialogUploadListener {
    override fun onRemove() {
    }

    override fun onClick(isCamera: Boolean) {
        // The request code follows the source: false gives the gallery code and true gives the
        // capture code.
        GalleryCameraHandlingManager.getInstance().captureMedia(activity, isCamera, if (!isCamera) AppConstant.REQUEST_CODE.GALLARY_IMAGE else AppConstant.REQUEST_CODE.CAPTURE_IMAGE, object : ImageUriProvider {
            override fun getImagePathWithUri(filePath: Any?, fileUri: Uri?) {
                if (filePath != null) {
                    val file = File(filePath.toString())
                    // Integer division gives whole kilobytes. A missing file reads as length 0,
                    // and a file under 1024 bytes, e.g. 800 bytes giving 0, is skipped the same
                    // way.
                    val fileSize = file.length() / 1024
                    if (fileSize > 0) {
                        activity.isSavedWatermark = true
                        activity.findViewById<CustomFrameLayout>(R.id.rl_style).visibility = View.VISIBLE
                        activity.findViewById<FrameLayout>(R.id.zoom_view).visibility = View.VISIBLE
                        activity.findViewById<ImageView>(R.id.iv_watermark).visibility = View.VISIBLE
                        activity.findViewById<LinearLayout>(R.id.ll_remove_watermark).visibility = View.VISIBLE
                        // Width and height are in pixels (1200 by 400). The negative left and top
                        // margins pull the frame 50 px up and to the left.
                        val layoutParams = FrameLayout.LayoutParams(1200, 400)
                        layoutParams.leftMargin = -50
                        layoutParams.topMargin = -50
                        layoutParams.bottomMargin = -250
                        layoutParams.rightMargin = -250
                        activity.findViewById<CustomFrameLayout>(R.id.rl_style).layoutParams = layoutParams
                        // The file is decoded to a bitmap before Glide loads it, and the
                        // placeholder drawable shows until the image is set.
                        val bitmap = AppUtils.getBitmapFromFile(file)
                        Glide.with(activity).load(bitmap).apply(RequestOptions.placeholderOf(R.drawable.placeholder)).into(activity.findViewById<ImageView>(R.id.iv_watermark))
                    }
                }
            }
        })
    }
}
