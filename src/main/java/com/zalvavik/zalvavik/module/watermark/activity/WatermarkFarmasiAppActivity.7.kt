package com.zalvavik.zalvavik.module.watermark.activity

import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.save_share.activity.SaveShareActivity
import com.zalvavik.zalvavik.module.watermark.adapter.AdapterSavedWatermarks
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResponse
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResult
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.BitmapUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.EndlessRecyclerViewScrollListener
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.view.CustomTextView
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class WatermarkFarmasiAppActivity : BaseActivity(), ItemClickListener {
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Offset passed to the list request. Zero means a fresh first page; a non-zero value appends
     * to savedWatermarkList.
     */
    private var skip: Int = 0
    private lateinit var savedWatermarkList: ArrayList<SavedWatermarkResult>

    /*Api call for list of saved watermarks*/
    private fun getSavedWatermarksList() {
        // Requests 10 items starting at skip.
        ApiClient.getRequest()?.getSavedWatermarks(skip, 10)
            ?.enqueue(object : ApiCallback<SavedWatermarkResponse>(this) {

                override fun onSuccess(data: SavedWatermarkResponse?) {
                    // A first-page response replaces the list, so a reload does not duplicate
                    // entries already shown.
                    if (skip == 0)
                        savedWatermarkList = ArrayList()

                    if (data != null && data.watermarkList != null && data.watermarkList.size > 0) {
                        savedWatermarkList.addAll(data.watermarkList)
                    }

                    // When the list is empty, the empty-state text is shown. The RecyclerView is
                    // made INVISIBLE rather than GONE, so it keeps its layout space.
                    if (savedWatermarkList.size > 0) {
                        findViewById<View>(R.id.include_saved_watermarks)
                            .findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility =
                            View.GONE
                        findViewById<View>(R.id.include_saved_watermarks)
                            .findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility =
                            View.VISIBLE
                        setAdapter()
                    } else {
                        findViewById<View>(R.id.include_saved_watermarks)
                            .findViewById<CustomTextView>(R.id.tv_no_saved_watermarks).visibility =
                            View.VISIBLE
                        findViewById<View>(R.id.include_saved_watermarks)
                            .findViewById<RecyclerView>(R.id.rv_saved_watermarks).visibility =
                            View.INVISIBLE
                    }
                }

                // On failure, the list and the empty-state views are left as they were.
                override fun onError(error: ErrorBase?) {}

            })
    }

    var adapterSavedWatermarks: AdapterSavedWatermarks? = null

    private fun setAdapter() {
        // Paged loads reuse the adapter because it holds the same list instance that was appended
        // to. On the first page the list object was replaced, so a new adapter must be bound to
        // it.
        if (skip > 0 && adapterSavedWatermarks != null) {
            adapterSavedWatermarks!!.notifyDataSetChanged()
        } else {
            adapterSavedWatermarks =
                AdapterSavedWatermarks(this, savedWatermarkList, this)
            findViewById<View>(R.id.include_saved_watermarks)
                .findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.adapter =
                adapterSavedWatermarks
        }
    }

    private fun paginationScrollListener() {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<View>(R.id.include_saved_watermarks)
            .findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.layoutManager = layoutManager
        findViewById<View>(R.id.include_saved_watermarks)
            .findViewById<RecyclerView>(R.id.rv_saved_watermarks)?.addOnScrollListener(object :
                EndlessRecyclerViewScrollListener(layoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int) {
                    // The next offset is the count already loaded. For example, after 20 items the
                    // next request uses skip=20.
                    skip = savedWatermarkList.size
                    getSavedWatermarksList()
                }
            })
    }

    var selectedView: View? = null
    private fun showDeleteWatermarkDialog(pos: Int, type: Int, msg: String) {
        val customDialog = Dialog(this)
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.inflater_dialog)
        // The dialog can only be closed through its buttons, so every exit runs one of the click
        // listeners below.
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        customDialog.show()

        val mMsg = customDialog.findViewById<View>(com.farmasi.photoapp.R.id.tv_message) as CustomTextView
        val mCancel = customDialog.findViewById<View>(R.id.tv_cancel) as CustomTextView
        val mOk = customDialog.findViewById<View>(com.farmasi.photoapp.R.id.tv_ok) as CustomTextView
        mCancel.visibility = (View.VISIBLE)

        // Type 0 asks to delete, type 1 asks to save, and any other type shows msg with only the
        // OK button.
        when (type) {
            0 -> {//for delete watermark
                mMsg.text = (getString(R.string.delete_watermark_msg))
                mCancel.text = (getString(R.string.cancel))
                mOk.text = (getString(R.string.ok))
            }
            1 -> {//for save watermark
                mMsg.text = (getString(R.string.save_watermark))
                mCancel.text = (getString(R.string.never_mind))
                mOk.text = (getString(R.string.save))
            }
            else -> {
                mCancel.visibility = (View.GONE)
                mMsg.text = (msg)
                mOk.text = (getString(R.string.ok))
            }
        }

        mCancel.setOnClickListener {
            customDialog.dismiss()
            // For type 1, "never mind" still captures rl_zoom_view and opens the share screen with
            // that file, without uploading.
            if (type == 1) {
                val mImageFile = BitmapUtils.takeScreenshot(
                    findViewById<RelativeLayout>(R.id.rl_zoom_view),
                    this@WatermarkFarmasiAppActivity
                )
                val intent =
                    Intent(this@WatermarkFarmasiAppActivity, SaveShareActivity::class.java)
                intent.putExtra(
                    AppConstant.INTENT_EXTRAS.IMAGE_PATH,
                    mImageFile.absolutePath
                )
                startActivity(intent)
            }
        }

        mOk.setOnClickListener {
            customDialog.dismiss()
            // Type 0 has no action on OK beyond closing the dialog.
            when (type) {
                0 -> {//for delete watermark
                }
                1 -> {//for save watermark
                    saveWatermark()
                }
                2 -> {//for success dialog
                    // After a successful save, the list is fetched again with the current skip
                    // value.
                    getSavedWatermarksList()
                }
            }
        }
    }

    fun saveWatermark() {
        showProgressBar(this)
        // Uploads a capture of selectedView, not of the whole zoom area.
        val imageFile = BitmapUtils.takeScreenshot(selectedView, this)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile)
        val body = MultipartBody.Part.createFormData(
            "image",
            "image" + java.sql.Timestamp(System.currentTimeMillis())
                .toString() + ".png", requestFile
        )
        val call = ApiClient.getRequest()?.saveWatermark(body)
        call?.enqueue(object : ApiCallback<SavedWatermarkResponse>(this) {
            override fun onSuccess(data: SavedWatermarkResponse?) {
                dismissProgressBar()
                // A success with an empty message closes the progress bar and shows nothing else.
                if (data != null && !TextUtils.isEmpty(data.getMessage())) {
                    showDeleteWatermarkDialog(0, 2, data.getMessage())
                }
            }

            override fun onError(error: ErrorBase?) {
                dismissProgressBar()
                if (error != null && !TextUtils.isEmpty(error.msg)) {
                    DialogUtils.showValidationDialog(
                        this@WatermarkFarmasiAppActivity,
                        error.msg
                    )
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Saved watermarks are only listed when userSubscription is 2. Otherwise the list views
        // keep their layout defaults.
        if (PreferenceKeeper.getInstance()?.userSubscription == 2) {
            paginationScrollListener()
            skip = 0
            // The list is initialized before any fetch or scroll callback reads its size.
            savedWatermarkList = ArrayList()
            getSavedWatermarksList()
        }
    }
}
