/*
 * Shows one category's images in a two-column staggered grid, loaded page by page. init reads the
 * category id, name and access level from the launching intent, attaches the endless scroll
 * listener and then requests the first page. skip is the shared state here: the scroll listener
 * advances it before each further fetch. onSuccess replaces the list when skip is 0 and appends to
 * it otherwise, and setAdapter then builds or refreshes the adapter. Tapping an image either shows
 * the pro dialog or opens DesignActivity with that image's URL.
 */
package com.zalvavik.zalvavik.module.home.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.app.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.home.adapter.AdapterCategoryImages
import com.zalvavik.zalvavik.module.home.model.HomeCategoriesResult
import com.zalvavik.zalvavik.module.home.model.ImageModel
import com.zalvavik.zalvavik.module.watermark.activity.DesignActivity
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.EndlessRecyclerViewScrollListener
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper

import kotlinx.android.synthetic.main.activity_category_images.*

class CategoryImagesActivity : BaseActivity(), ItemClickListener {
    // Created anew when the first page (skip 0) arrives and grown by each later page; clicks look
    // up images in it by position.
    private lateinit var imagesList: ArrayList<ImageModel>
    private var adapterCatImages: AdapterCategoryImages? = null
    private lateinit var layoutManager: StaggeredGridLayoutManager
    // Offset of the next page to request; it starts at 0 and grows by pageSize on each load-more,
    // so requests go 0, 20, 40 with the default size.
    var skip: Int = 0
    var pageSize: Int = 20
    var catId: String = ""
    var catName: String = ""
    // Access level from the intent, 1 when the extra is absent; the value 2 triggers a
    // subscription check when an image is clicked.
    var accessTo = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_images)
        init()

    }

    private fun init() {
        // Without a network the method stops here, so the title, back button, scroll listener and
        // first request are all left unset.
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_internet_error))
            return
        }

        iv_back.setOnClickListener {
            finish()
        }
        // Both extras are required: a launching intent that lacks either one throws at the !!
        // check.
        catId = intent.getStringExtra(AppConstant.INTENT_EXTRAS.CATEGORY_ID)!!
        catName = intent.getStringExtra(AppConstant.INTENT_EXTRAS.CATEGORY_NAME)!!
        if (intent != null && intent.hasExtra(AppConstant.INTENT_EXTRAS.ACCESS_TO)) {
            accessTo =
                intent.getIntExtra(AppConstant.INTENT_EXTRAS.ACCESS_TO, 1)
        }

        tv_title.text = catName
        // The layout manager and scroll listener are set before the first fetch, so later pages
        // can be loaded on scroll.
        paginationScrollListener()

        getImagesList()
    }

    private fun getImagesList() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_internet_error))
            return
        }
        showProgressBar(this)

        val call = ApiClient.getRequest()?.getAllCategoryImages(catId, skip, pageSize, -1)
        call?.enqueue(object : ApiCallback<HomeCategoriesResult>(this) {

            override fun onSuccess(baseModel: HomeCategoriesResult) {
                dismissProgressBar()
                // skip 0 marks a first page: the list is replaced, and an empty or missing result
                // shows the no-data view and returns before any adapter is set.
                if (skip == 0) {
                    imagesList = ArrayList()
                    if (baseModel.images == null || baseModel.images.size == 0) {
                        tv_no_data.visibility = View.VISIBLE
                        rv_images.visibility = View.GONE
                        return
                    } else {
                        tv_no_data.visibility = View.GONE
                        rv_images.visibility = View.VISIBLE
                    }
                }

                // On later pages an empty or missing result adds nothing and leaves the adapter
                // untouched.
                if (!baseModel.images.isNullOrEmpty()) {
                    imagesList.addAll(baseModel.images)
                    setAdapter()
                }
            }

            override fun onError(baseModel: ErrorBase?) {
                hideProgressBar()
            }
        })

    }

    private fun paginationScrollListener() {
        layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rv_images.layoutManager = layoutManager
        rv_images.addOnScrollListener(object :
            EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // Advances the offset before fetching; for example, it goes from 20 to 40 when the
                // third page loads.
                skip += pageSize
                getImagesList()
            }
        })
    }

    private fun setAdapter() {
        // A later page with an existing adapter only notifies it; the first page, or a missing
        // adapter, builds a new adapter over imagesList and attaches it.
        if (adapterCatImages != null && skip > 0) {
            adapterCatImages!!.notifyDataSetChanged()
        } else {
            adapterCatImages = AdapterCategoryImages(this, imagesList, this, accessTo)
            rv_images.adapter = adapterCatImages
        }
    }

    override fun onItemClickListener(view: View?, pos: Int) {
        when (view?.id) {
            com.farmasi.photoapp.R.id.iv_images -> {
                // When accessTo is 2 and userSubscription is 1, the pro dialog is shown instead of
                // opening the design screen.
                if (accessTo == 2 && PreferenceKeeper.getInstance()!!.userSubscription == 1) {
                    DialogUtils.showProDialog(this , PreferenceKeeper.getInstance()?.appLang?:null)
                    return
                }
                val bundle = Bundle()
                bundle.putString(AppConstant.INTENT_EXTRAS.IMAGE_URL, imagesList[pos].image)
                launchActivity(DesignActivity::class.java, bundle)
            }
        }
    }

}
