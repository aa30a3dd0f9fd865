/*
 * Handles the answer to the Farmasi screen's request to delete a saved watermark. The listener
 * supplies both the activity and the position of the entry that was deleted. On success the
 * spinner closes, the entry leaves the activity's list, and the list view refreshes. When the list
 * becomes empty, the empty-state text replaces it. Any message from the server is shown. On error
 * the spinner closes and the error text is shown.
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

class FarmasiDeleteWatermarkCallback(
    private val listener: FarmasiDeleteWatermarkClickListener,
    context: Context
) :
    ApiCallback<SavedWatermarkResponse>(context) {
    override fun onSuccess(response: SavedWatermarkResponse?) {
        listener.activity.dismissProgressBar()
        // Removes the entry by the index the dialog was opened for. The local list is trimmed only
        // after the server confirms the delete.
        listener.activity.savedWatermarkList.removeAt(listener.pos)
        if (listener.activity.adapterSavedWatermarks != null) {
            listener.activity.adapterSavedWatermarks!!.notifyDataSetChanged()
        }
        // When the last entry is gone, the empty-state text shows. INVISIBLE hides the list but
        // keeps its space in the layout.
        if (listener.activity.savedWatermarkList.size == 0) {
            listener.activity.findViewById<View>(R.id.include_saved_watermarks)
                .findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility =
                View.VISIBLE
            listener.activity.findViewById<View>(R.id.include_saved_watermarks)
                .findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility =
                View.INVISIBLE
        }

        // A dialog opens only when the backend sent some text.
        if (response != null && !TextUtils.isEmpty(response.message)) {
            DialogUtils.showValidationDialog(listener.activity, response.message)
        }
    }

    override fun onError(error: ErrorBase?) {
        listener.activity.dismissProgressBar()
        // ApiCallback never passes null here, so this check only skips an empty message.
        if (error != null && !TextUtils.isEmpty(error.msg)) {
            DialogUtils.showValidationDialog(listener.activity, error.msg)
        }
    }
}
