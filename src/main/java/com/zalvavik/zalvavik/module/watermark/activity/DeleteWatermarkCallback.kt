/*
 * Handles the server's answer to a delete-watermark request. Both outcomes hide the progress bar
 * first. On success, the entry at the captured position is dropped from the activity's saved list
 * and the adapter is refreshed. The empty-state view is also toggled, and any server message is
 * shown. On error, only the error message is shown.
 */
package com.zalvavik.zalvavik.module.watermark.activity

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResponse
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.view.CustomTextView

class DeleteWatermarkCallback(private val activity: WatermarkActivity, private val pos: Int, context: Context?) : ApiCallback<SavedWatermarkResponse?>(context) {
    override fun onSuccess(response: SavedWatermarkResponse?) {
        activity.dismissProgressBar()
        // pos is the index captured when the delete was requested, so the list must still be in
        // the same order when this runs.
        activity.savedWatermarkList.removeAt(pos)
        activity.adapterSavedWatermarks?.notifyDataSetChanged()
        // After the last entry is removed, the empty-state text is shown and the list is set to
        // INVISIBLE, so it keeps its layout space.
        if (activity.savedWatermarkList.size == 0) {
            activity.findViewById<View>(R.id.include_saved_watermarks).findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility = View.VISIBLE
            activity.findViewById<View>(R.id.include_saved_watermarks).findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility = View.INVISIBLE
        }
        // A null response or an empty message shows no dialog, but the list update above still
        // happens.
        if (response != null && !TextUtils.isEmpty(response.message))
            response.message?.let { DialogUtils.showValidationDialog(activity, it) }
    }

    override fun onError(error: ErrorBase?) {
        activity.dismissProgressBar()
        if (error != null && !TextUtils.isEmpty(error.msg))
            DialogUtils.showValidationDialog(activity, error.msg);
    }

}
