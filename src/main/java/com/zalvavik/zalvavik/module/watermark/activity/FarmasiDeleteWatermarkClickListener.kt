/*
 * Click handler for a confirmation dialog on the Farmasi watermark screen. It always closes the
 * dialog first, then acts on type. Type 0 deletes the saved watermark at pos through
 * FarmasiDeleteWatermarkCallback. Type 1 saves the current watermark. Any other type screenshots
 * the zoom view and opens SaveShareActivity with the file's path.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import com.app.R
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.module.save_share.activity.SaveShareActivity
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.BitmapUtils

class FarmasiDeleteWatermarkClickListener(
    val activity: WatermarkFarmasiAppActivity, private val customDialog: Dialog,
    private val type: Int, val pos: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        customDialog.dismiss()
        if (type == 0) {
            activity.showProgressBar(activity)
            // The safe call skips the request entirely when ApiClient.init() has not run.
            ApiClient.getRequest()
                ?.deleteWatermark(activity.savedWatermarkList.get(pos).id)
                ?.enqueue(FarmasiDeleteWatermarkCallback(this, activity))
        } else if (type == 1) {
            activity.saveWatermark()
        } else {
            val file =
                BitmapUtils.takeScreenshot(activity.findViewById<RelativeLayout>(R.id.rl_zoom_view), activity)
            val saveImageIntent = Intent(activity, SaveShareActivity::class.java)
            saveImageIntent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, file.absolutePath)
            activity.startActivity(saveImageIntent)
        }
    }

}
