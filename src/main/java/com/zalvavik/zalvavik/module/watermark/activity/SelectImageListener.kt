/*
 * Upload-dialog callback for the watermark screen. A camera or gallery choice goes to
 * GalleryCameraHandlingManager with the matching request code, and the chosen file path comes back
 * through an ImageUriProvider callback. When that file holds at least 1024 bytes, the listener
 * sets isSavedWatermark on the activity and shows the style frame, zoom view, watermark image and
 * remove-watermark row. It then resizes and offsets the style frame, makes the watermark image the
 * selected view, and loads the decoded bitmap into it through Glide.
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

internal class SelectImageListener(
    private val activity: WatermarkPhotoAppActivity,
) : IDialogUploadListener {

    override fun onClick(isCamera: Boolean) {
        // media type: 0 for camera, 1 for gallery
        GalleryCameraHandlingManager.getInstance()
            .captureMedia(activity, isCamera, if (isCamera) AppConstant.REQUEST_CODE.CAPTURE_IMAGE else AppConstant.REQUEST_CODE.GALLARY_IMAGE, object : ImageUriProvider {
                override fun getImagePathWithUri(imagePathNew: Any?, uri: Uri?) {
                    // A null path leaves the screen unchanged, and the Uri argument is never read
                    // here.
                    if (imagePathNew != null) {
                        val file = File(imagePathNew.toString())
                        // Integer division by 1024 drops files under 1 KB: 1023 bytes gives 0 and
                        // is skipped, while 2048 gives 2 and passes. A missing file reports length
                        // 0 and is skipped the same way.
                        if (file.length() / 1024 > 0) {
                            activity.isSavedWatermark = true
                            activity.findViewById<CustomFrameLayout>(R.id.rl_style).visibility = View.VISIBLE
                            activity.findViewById<FrameLayout>(R.id.zoom_view).visibility = View.VISIBLE
                            activity.findViewById<ImageView>(R.id.iv_watermark).visibility = View.VISIBLE
                            activity.findViewById<LinearLayout>(R.id.ll_remove_watermark).visibility = View.VISIBLE
                            activity.selectedView = activity.findViewById<ImageView>(R.id.iv_watermark)
                            // The style frame gets a fixed 1200 by 400 pixel size. Its negative
                            // margins let it reach past the parent's top-left and bottom-right
                            // edges.
                            val params = FrameLayout.LayoutParams(1200, 400)
                            params.leftMargin = -50
                            params.topMargin = -50
                            params.bottomMargin = -250
                            params.rightMargin = -250
                            activity.findViewById<CustomFrameLayout>(R.id.rl_style).layoutParams = params
                            val myBitmap = AppUtils.getBitmapFromFile(file)
                            // Glide shows the placeholder drawable in the watermark view until the
                            // bitmap has loaded.
                            Glide.with(activity).load(myBitmap).apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                                .into(activity.findViewById<ImageView>(R.id.iv_watermark))
                        }
                    }
                }
            })
    }

    /**
     * Removal requests from the upload dialog have no effect on this screen.
     */
    override fun onRemove() {}
}
