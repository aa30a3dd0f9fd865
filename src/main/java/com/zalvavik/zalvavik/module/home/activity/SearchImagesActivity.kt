/*
 * Lets the user type a keyword, pick tags from paged suggestions, and browse a paged two-column
 * grid of images that match the selected tags; tapping an image opens the design screen with that
 * image's URL. A text change resets the tag offset and fetches suggestions, and choosing a
 * suggestion adds it to the selected tags, clears the search box and restarts the image search at
 * offset zero. Both lists page by adding pageSize to an offset when their scroll listener asks for
 * more. Each response callback checks whether its offset is zero to decide between replacing the
 * list (and toggling the empty or visible views) and appending to it.
 */
package com.zalvavik.zalvavik.module.home.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.app.R
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseActivity
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.home.adapter.AdapterImages
import com.zalvavik.zalvavik.module.home.adapter.AdapterSelectedTags
import com.zalvavik.zalvavik.module.home.adapter.AdapterTagSuggestion
import com.zalvavik.zalvavik.module.home.model.ImageModel
import com.zalvavik.zalvavik.module.home.model.SearchImageReq
import com.zalvavik.zalvavik.module.home.model.SearchImageResult
import com.zalvavik.zalvavik.module.home.model.TagModel
import com.zalvavik.zalvavik.module.home.model.TagsResult
import com.zalvavik.zalvavik.module.watermark.activity.DesignActivity
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.EndlessRecyclerViewScrollListener
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.view.CustomEditText
import com.zalvavik.zalvavik.view.CustomTextView

/**
 * Passes itself as the click listener to all three adapters it creates, so a single
 * onItemClickListener receives clicks from suggestions, selected tags and images.
 */
class SearchImagesActivity : BaseActivity(), ItemClickListener {
    /**
     * Holds the current non-empty search text sent as the tag query; it is set back to empty when
     * the box is cleared.
     */
    private var keyword = ""
    private var adapterCatImages: AdapterImages? = null
    private var adapterSelectedTags: AdapterSelectedTags? = null
    private var adapterTagSuggestion: AdapterTagSuggestion? = null
    private lateinit var layoutManager: StaggeredGridLayoutManager
    private lateinit var layoutManagerTags: RecyclerView.LayoutManager
    /**
     * The adapters are built over these same list objects, so appending and calling
     * notifyDataSetChanged is enough while an adapter exists; replacing a list needs a new
     * adapter.
     */
    private var imagesList: ArrayList<ImageModel> = ArrayList()
    private lateinit var selectedTagsList: ArrayList<String>
    /**
     * Assigned only when a tag response arrives while skipForTags is 0.
     */
    private lateinit var tagsList: ArrayList<TagModel>
    /**
     * Offsets into the server results, growing by pageSize per page: 0, then 20, then 40.
     */
    var skip = 0
    var skipForTags = 0
    var pageSize = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_images)
        init()
    }

    private fun init() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        selectedTagsList = ArrayList()
        // Both helpers install the layout managers and scroll listeners, so they must run before
        // any adapter is attached or any page is loaded.
        paginationScrollListener()
        paginationScrollListenerForTags()
        findViewById<CustomEditText>(R.id.edt_search).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (!TextUtils.isEmpty(s.toString())) {
                    keyword = s.toString()
                    // Resetting to 0 makes the tag callback replace the suggestions instead of
                    // appending to the previous keyword's results.
                    skipForTags = 0
                    getTagsList()
                } else {
                    findViewById<RecyclerView>(R.id.rv_tags_suggestion).visibility = View.GONE
                    keyword = ""
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

    }

    private fun getTagsList() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_internet_error))
            return
        }
        ApiClient.getRequest()?.getTagsList(skipForTags, pageSize, keyword)
            ?.enqueue(object : ApiCallback<TagsResult>(this) {
                override fun onSuccess(t: TagsResult?) {
                    // On the first page a fresh list is made; an empty result hides the
                    // suggestions and returns before any adapter is touched.
                    if (skipForTags == 0) {
                        tagsList = ArrayList()
                        if (t?.tags == null || t.tags!!.size == 0) {
                            findViewById<RecyclerView>(R.id.rv_tags_suggestion).visibility =
                                View.GONE
                            return
                        } else {
                            findViewById<RecyclerView>(R.id.rv_tags_suggestion).visibility =
                                View.VISIBLE
                        }
                    }
                    // setAdapter then picks between notifying the existing adapter and building a
                    // new one, based on skipForTags.
                    if (t?.tags != null && t.tags!!.size > 0) {
                        tagsList.addAll(t.tags!!)
                        setAdapter()
                    }
                }

                override fun onError(error: ErrorBase?) {
                }
            })
    }

    private fun searchImage() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_internet_error))
            return
        }
        showProgressBar(this)
        val req = SearchImageReq()
        // The request body carries every selected tag, and skip selects which page of matches
        // comes back.
        req.tagtsList = selectedTagsList
        ApiClient.getRequest()?.searchImage(skip, pageSize, -1, req)
            ?.enqueue(object : ApiCallback<SearchImageResult>(this) {
                override fun onSuccess(t: SearchImageResult) {
                    dismissProgressBar()
                    // Same first-page rule as the tag callback: replace the list and switch
                    // between the no-data text and the grid.
                    if (skip == 0) {
                        imagesList = ArrayList()
                        if (t.images == null || t.images.size == 0) {
                            findViewById<CustomTextView>(R.id.tv_no_data).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.rv_images).visibility = View.GONE
                            return
                        } else {
                            findViewById<CustomTextView>(R.id.tv_no_data).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rv_images).visibility = View.VISIBLE
                        }
                    }
                    // On a later page with no images the list is left as is, but the adapter is
                    // still refreshed.
                    if (t.images.size > 0) {
                        imagesList.addAll(t.images)
                    }
                    setImagesAdapter()
                }

                override fun onError(error: ErrorBase?) {
                    hideProgressBar()
                }
            })
    }

    private fun setAdapter() {
        // The first page needs a new adapter because tagsList was replaced by a new object; later
        // pages append to the list the adapter already holds, so a notify is enough.
        if (skipForTags > 0 && adapterTagSuggestion != null) {
            adapterTagSuggestion?.notifyDataSetChanged()
        } else {
            adapterTagSuggestion = AdapterTagSuggestion(
                this,
                tagsList,
                this
            )
            findViewById<RecyclerView>(R.id.rv_tags_suggestion).adapter = adapterTagSuggestion
        }
    }

    /**
     * Rebuilt on every selection change and shown as a horizontal row.
     */
    private fun setSelectedTagsAdapter() {
        adapterSelectedTags = AdapterSelectedTags(
            this,
            selectedTagsList,
            this
        )
        findViewById<RecyclerView>(R.id.rv_tags).adapter = adapterSelectedTags
        findViewById<RecyclerView>(R.id.rv_tags).layoutManager = LinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL, false
        )
    }

    override fun onItemClickListener(view: View?, pos: Int) {
        when (view?.id) {
            // A tapped suggestion: the offset is reset so the new search starts at the first page.
            com.farmasi.photoapp.R.id.ll_main -> {
                skip = 0
                findViewById<RecyclerView>(R.id.rv_tags_suggestion).visibility = View.GONE
                hideKeyboard(findViewById<RelativeLayout>(R.id.rl_main))
                // A tag that is already selected is ignored, so the tap only hides the suggestions
                // and the keyboard, with no new search.
                if (!selectedTagsList.contains(tagsList[pos].tag)) {
                    selectedTagsList.add(tagsList[pos].tag)
                    setSelectedTagsAdapter()
                    searchImage()
                    // Clearing the text fires afterTextChanged with an empty value, which hides
                    // the suggestions and resets keyword.
                    findViewById<CustomEditText>(R.id.edt_search).setText("")
                }
            }
            // A removed selected tag: any remaining tags are searched again from offset zero.
            com.farmasi.photoapp.R.id.rl_top -> {
                skip = 0
                selectedTagsList.removeAt(pos)
                setSelectedTagsAdapter()
                if (selectedTagsList.size > 0) {
                    searchImage()
                } else {
                    // With no tags left, the list is cleared in place so the existing image
                    // adapter shows nothing, and no request is made.
                    imagesList.clear()
                    if (null != adapterCatImages) {
                        adapterCatImages!!.notifyDataSetChanged()
                    }
                }
            }
            com.farmasi.photoapp.R.id.iv_images -> {
                // When the stored subscription and the image's accessTo equal the checked values,
                // a dialog is shown in the app language instead of opening the image.
                if (PreferenceKeeper.getInstance()?.getUserSubscription() == 1 && imagesList[pos].accessTo != null && imagesList[pos].accessTo!! == 2) {//pro
                    DialogUtils.showProDialog(
                        this,
                        PreferenceKeeper.getInstance()?.getAppLang()
                    )
                } else {
                    val bundle = Bundle()
                    bundle.putString(
                        AppConstant.INTENT_EXTRAS.IMAGE_URL,
                        imagesList[pos].image
                    )
                    launchActivity(DesignActivity::class.java, bundle)
                }
            }
        }
    }

    private fun paginationScrollListener() {
        // Two columns, scrolling vertically.
        layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.rv_images).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_images).addOnScrollListener(object :
            EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // Each load-more moves one page on, e.g. from skip 20 to 40, and fetches with the
                // same selected tags.
                skip += pageSize
                searchImage()
            }
        })
    }

    private fun paginationScrollListenerForTags() {
        layoutManagerTags = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_tags_suggestion).layoutManager = layoutManagerTags
        findViewById<RecyclerView>(R.id.rv_tags_suggestion).addOnScrollListener(object :
            EndlessRecyclerViewScrollListener(layoutManagerTags) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // Pages through suggestions for the current keyword; the callback appends because
                // skipForTags is now above 0.
                skipForTags += pageSize
                getTagsList()
            }
        })
    }

    private fun setImagesAdapter() {
        // Mirrors setAdapter: a new adapter is made for the first page, since imagesList was
        // replaced, and later pages only notify.
        if (adapterCatImages != null && skip > 0) {
            adapterCatImages!!.notifyDataSetChanged()
        } else {
            adapterCatImages = AdapterImages(
                this,
                imagesList,
                this
            )
            findViewById<RecyclerView>(R.id.rv_images).adapter = adapterCatImages
        }
    }

}
