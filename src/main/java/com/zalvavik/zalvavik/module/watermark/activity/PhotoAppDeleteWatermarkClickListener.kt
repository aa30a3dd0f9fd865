/*
 * Performs the same dialog actions as the Farmasi listener, but for WatermarkPhotoAppActivity.
 * Here the delete answer is handled by an inline ApiCallback rather than a separate class. The
 * dialog is closed before any branch runs. A delete shows a spinner until the answer arrives. A
 * screenshot is handed to SaveShareActivity as a cache file path.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.app.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.save_share.activity.SaveShareActivity
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResponse
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.BitmapUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.view.CustomTextView

internal class PhotoAppDeleteWatermarkClickListener(
    private val activity: WatermarkPhotoAppActivity,
    private val customDialog: Dialog,
    private val type: Int,
    private val pos: Int,
) : View.OnClickListener {

    // type 0: delete saved watermark, 1: save watermark, otherwise: share screenshot
    override fun onClick(v: View?) {
        customDialog.dismiss()
        if (type == 0) {
            activity.showProgressBar(activity)
            // The anonymous callback captures activity and pos. ApiClient delivers callbacks on
            // the main thread, so the views can be updated directly here.
            ApiClient.getRequest()?.deleteWatermark(activity.savedWatermarkList[pos].id)?.enqueue(object : ApiCallback<SavedWatermarkResponse>(activity) {
                override fun onSuccess(successData: SavedWatermarkResponse?) {
                    activity.dismissProgressBar()
                    // The entry is removed by index only after the server confirms the delete. The
                    // adapter is then told its whole data set changed.
                    activity.savedWatermarkList.removeAt(pos)
                    activity.adapterSavedWatermarks?.notifyDataSetChanged()
                    // Nothing is left, so the empty-state text shows. INVISIBLE hides the list but
                    // keeps its space.
                    if (activity.savedWatermarkList.size == 0) {
                        activity.findViewById<View>(R.id.include_saved_watermarks).findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility = View.VISIBLE
                        activity.findViewById<View>(R.id.include_saved_watermarks).findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility = View.INVISIBLE
                    }
                    // A confirmation dialog opens only when the backend sent non-empty text.
                    if (successData != null && !TextUtils.isEmpty(successData.message)) {
                        DialogUtils.showValidationDialog(activity, successData.message)
                    }
                }

                override fun onError(errorDetails: ErrorBase?) {
                    // The spinner closes first so the error dialog is not hidden behind it.
                    activity.dismissProgressBar()
                    if (errorDetails != null && !TextUtils.isEmpty(errorDetails.msg)) {
                        DialogUtils.showValidationDialog(activity, errorDetails.msg)
                    }
                }
            })
        } else if (type == 1) {
            activity.saveWatermark()
        } else {
            // Renders rl_zoom_view exactly as it is drawn now, watermark included, into a PNG in
            // the cache directory.
            val file = BitmapUtils.takeScreenshot(activity.findViewById<RelativeLayout>(R.id.rl_zoom_view), activity)
            val intent = Intent(activity, SaveShareActivity::class.java)
            // SaveShareActivity receives the image's absolute path under the IMAGE_PATH extra.
            intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, file.absolutePath)
            activity.startActivity(intent)
        }
    }
}
