/*
 * Shows every category in a two-column grid, loading it page by page through ApiClient's
 * getAllCategories with skip and pageSize. onResume resets skip to 0 and fetches the first page,
 * which replaces categoriesList. The endless scroll listener's onLoadMore raises skip by one page
 * and fetches again, and each non-empty page is appended to the same list. setAdapter builds a new
 * AdapterHomeCats for the first page but only notifies it for later ones. A row tap opens
 * CategoryImagesActivity with that category's id, name and access level, and the search field
 * opens SearchImagesActivity.
 */
package com.zalvavik.zalvavik.module.home.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.home.adapter.AdapterHomeCats
import com.zalvavik.zalvavik.module.home.model.HomeCategoriesResult
import com.zalvavik.zalvavik.module.home.model.ImageModel
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.EndlessRecyclerViewScrollListener
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.view.CustomTextView

/**
 * Implementing ItemClickListener lets AdapterHomeCats report row taps back to this activity.
 */
class ViewAllCategoriesActivity : BaseActivity(), ItemClickListener {

    /**
     * Stays null until the first page with data arrives; setAdapter checks it together with skip
     * to decide whether to rebuild or notify.
     */
    private var adapterHomeCategories: AdapterHomeCats? = null
    private lateinit var categoriesList: ArrayList<ImageModel>
    private lateinit var layoutManager: GridLayoutManager
    /**
     * Offset of the next page to request: onResume sets it to 0 and each onLoadMore adds pageSize,
     * so with 20 the requests use 0, 20, 40 and so on.
     */
    var skip = 0
    var pageSize = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all_categories)
        init()
        // The grid and the scroll listener are set up once here, while fetching is left to
        // onResume.
        paginationScrollListener()
    }

    private fun init() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        //Launching search images activity
        findViewById<CustomTextView>(R.id.tv_search).setOnClickListener {
            launchActivity(SearchImagesActivity::class.java)
        }
        // Build flavor check
        if ("prodExampleBrand".contains("ExampleBrand")) {
            val subscription = PreferenceKeeper.getInstance()?.userSubscription
            // A stored subscription equal to 2 hides the search diamond, and null or any other
            // value shows it.
            if (subscription != null && subscription == 2) {
                findViewById<ImageView>(R.id.iv_search_diamond).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.iv_search_diamond).visibility = View.VISIBLE
            }
        } else {
            findViewById<ImageView>(R.id.iv_search_diamond).visibility = View.GONE
        }
    }

    private fun getAllCategories() {
        // Without a network only a toast appears, so the list and adapter stay as they were.
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_internet_error))
            return
        }

        // Show progress bar
        showProgressBar(this@ViewAllCategoriesActivity)

        // API call
        val call = ApiClient.getRequest()?.getAllCategories(skip, pageSize)
        call?.enqueue(object : ApiCallback<HomeCategoriesResult>(this@ViewAllCategoriesActivity) {
            override fun onSuccess(result: HomeCategoriesResult) {

                dismissProgressBar()
                // The first page starts a fresh list instance, so setAdapter below builds a new
                // adapter around it rather than notifying one that still holds the old list.
                if (skip == 0) {

                    categoriesList = ArrayList<ImageModel>()

                    if (result.categoryList == null || result.categoryList?.size == 0) {
                        findViewById<CustomTextView>(R.id.tv_no_data).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv_categories).visibility = View.GONE
                        // Returning here leaves the new list empty and any earlier adapter
                        // untouched, hidden behind the no-data text.
                        return
                    }

                    findViewById<CustomTextView>(R.id.tv_no_data).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rv_categories).visibility = View.VISIBLE
                }

                // On later pages an empty or missing result leaves the list and adapter as they
                // were.
                if (!result.categoryList.isNullOrEmpty()) {
                    categoriesList.addAll(result.categoryList!!)
                    setAdapter()
                }
            }

            override fun onError(errorBase: ErrorBase?) {
                hideProgressBar()
            }

        })
    }


    //Applying the Pagination concept
    private fun paginationScrollListener() {

        layoutManager = GridLayoutManager(this,2)
        findViewById<RecyclerView>(R.id.rv_categories).layoutManager = layoutManager

        findViewById<RecyclerView>(R.id.rv_categories).addOnScrollListener(object:
            EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // Triggered only when new data needs to be appended to the list

                skip += pageSize
                getAllCategories()
            }
        })
    }


    private fun setAdapter() {
        // Later pages are appended to the same list this adapter holds, so a notify is enough;
        // with skip 0 categoriesList is a new instance and needs a new adapter.
        if (this@ViewAllCategoriesActivity.adapterHomeCategories != null && skip > 0) {
            adapterHomeCategories?.notifyDataSetChanged()
            return
        }

        adapterHomeCategories = AdapterHomeCats(this@ViewAllCategoriesActivity, categoriesList, this)
        findViewById<RecyclerView>(R.id.rv_categories).adapter = adapterHomeCategories
    }

    override fun onResume() {
        super.onResume()

        // Each return to the screen reloads from the first page and drops pages loaded before.
        skip = 0
        getAllCategories()
    }

    override fun onItemClickListener(view: View?, pos: Int) {

        when (view?.id) {
            // Only taps reported with the row's main layout id open a category; any other view id
            // is ignored.
            com.farmasi.photoapp.R.id.rl_main -> {

                val bundle = Bundle()
                bundle.putString(AppConstant.INTENT_EXTRAS.CATEGORY_ID, categoriesList[pos].id)
                // The access level goes into the bundle only when present, so a null level leaves
                // that key out.
                categoriesList[pos].accessTo?.let { bundle.putInt(AppConstant.INTENT_EXTRAS.ACCESS_TO, it) }
                bundle.putString(AppConstant.INTENT_EXTRAS.CATEGORY_NAME, categoriesList[pos].name)
                launchActivity(CategoryImagesActivity::class.java, bundle)
            }
        }
    }

}
