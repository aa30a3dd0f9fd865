/*
 * Handles a button in a confirmation dialog, which is always dismissed first. The type then picks
 * the action: 0 deletes the saved watermark at pos through the API, 1 saves the current watermark,
 * and any other value screenshots the zoom view and opens the save/share screen with that image's
 * path.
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
import java.io.File

class DeleteWatermarkClickListener(private val activity: WatermarkActivity, private val customDialog: Dialog, private val type: Int, private val pos: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        customDialog.dismiss()
        if (type == 0) {
            activity.showProgressBar(activity)
            // The id is read here, and DeleteWatermarkCallback later removes the entry by the same
            // pos, so the two must refer to one item.
            val mCall = ApiClient.getRequest()?.deleteWatermark(activity.savedWatermarkList[pos].id)
            mCall?.enqueue(DeleteWatermarkCallback(activity, pos, activity))
        } else if (type == 1) {
            activity.saveWatermark()
        } else {
            val file: File = BitmapUtils.takeScreenshot(activity.findViewById<RelativeLayout>(R.id.rl_zoom_view), activity)
            val intent = Intent(activity, SaveShareActivity::class.java)
            intent.putExtra(AppConstant.INTENT_EXTRAS.IMAGE_PATH, file.absolutePath)
            activity.startActivity(intent)
        }
    }
}
