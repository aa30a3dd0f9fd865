/*
 * Builds the home screen from one home-categories request: a greeting, a highlighted new-release
 * category card and a two-column grid of photo categories. onResume calls getHomeItemsList each
 * time, and its success callback stores the response in homeCategoriesResult, rebuilds
 * categoriesList, then fills the card through setNewReleaseData and the grid through setAdapter.
 * The click handlers set up in init read those stored fields only when tapped, so they act on
 * whatever response arrived last. A subscription value from PreferenceKeeper decides whether the
 * diamond badges show and whether the new-release card opens its category or a prompt.
 */
package com.zalvavik.zalvavik.module.home.fragment

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.api.ApiCallback
import com.zalvavik.zalvavik.api.ApiClient
import com.zalvavik.zalvavik.base.BaseFragment
import com.zalvavik.zalvavik.model.ErrorBase
import com.zalvavik.zalvavik.module.home.activity.CategoryImagesActivity
import com.zalvavik.zalvavik.module.home.activity.SearchImagesActivity
import com.zalvavik.zalvavik.module.home.activity.ViewAllCategoriesActivity
import com.zalvavik.zalvavik.module.home.adapter.AdapterHomeCats
import com.zalvavik.zalvavik.module.home.model.HomeCategoriesResult
import com.zalvavik.zalvavik.module.home.model.ImageModel
import com.zalvavik.zalvavik.utils.AppConstant
import com.zalvavik.zalvavik.utils.AppUtils
import com.zalvavik.zalvavik.utils.DialogUtils
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper
import com.zalvavik.zalvavik.view.CustomTextView
import com.makeramen.roundedimageview.RoundedImageView

/**
 * Registers itself as the ItemClickListener passed to AdapterHomeCats, so taps on grid cells come
 * back to onItemClickListener.
 */
class HomeFragment : BaseFragment(), ItemClickListener {

    override fun onLayoutCreated(view: View) {

    }

    /**
     * The layout is inflated directly in the onCreateView override below, which uses
     * fragment_home; this returns 0.
     */
    override fun getLayoutId(): Int {
        return 0
    }

    /**
     * Assigned only in the success callback. onItemClickListener indexes it by adapter position,
     * which lines up because the adapter is built from this same list.
     */
    private lateinit var categoriesList: ArrayList<ImageModel>
    /**
     * Latest response, read by the new-release click handler; null until the first request
     * succeeds.
     */
    private var homeCategoriesResult: HomeCategoriesResult? = null
    private var adapterHomeCategories: AdapterHomeCats? = null
    /**
     * Category name shown in the subscription dialog; updated only when the response's newRelease
     * has a non-empty image.
     */
    private var newReleaseCatName = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_home, container, false)
        // Wires views and listeners before any data exists; content is filled later by the request
        // started in onResume.
        init(rootView)
        return rootView
    }

    private fun init(rootView: View) {
        rootView.findViewById<CustomTextView>(R.id.tv_name).text =
            getString(R.string.hey) + " " + PreferenceKeeper.getInstance()?.userName + ","
        if (!"prodClient".contains("Client")) {
            rootView.findViewById<ImageView>(R.id.iv_new_release_diamond).visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.iv_search_diamond).visibility = View.GONE
        } else {
            val userSubscription = PreferenceKeeper.getInstance()?.userSubscription
            // Badges show for every subscription value other than 2, a missing one included. For
            // example, 1 or null gives VISIBLE, and 2 gives GONE.
            if (userSubscription == null || userSubscription != 2) {
                rootView.findViewById<ImageView>(R.id.iv_new_release_diamond).visibility =
                    View.VISIBLE
                rootView.findViewById<ImageView>(R.id.iv_search_diamond).visibility = View.VISIBLE
            } else {
                rootView.findViewById<ImageView>(R.id.iv_new_release_diamond).visibility =
                    View.GONE
                rootView.findViewById<ImageView>(R.id.iv_search_diamond).visibility = View.GONE
            }
        }
        rootView.findViewById<CustomTextView>(R.id.tv_search).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                baseActivity.launchActivity(SearchImagesActivity::class.java)
            }
        })
        rootView.findViewById<CustomTextView>(R.id.tv_view_all_photo_lib)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    baseActivity.launchActivity(ViewAllCategoriesActivity::class.java)
                }
            })
        rootView.findViewById<CardView>(R.id.cv_new_release).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Read at tap time rather than captured in init, so a subscription change after
                // the view was built takes effect on the next tap.
                val userSub = PreferenceKeeper.getInstance()?.userSubscription
                if (userSub == null || userSub != 2) {
                    // Users without subscription 2 get a prompt instead of the category: the pro
                    // dialog with the stored app language, or the subscription dialog naming the
                    // new-release category.
                    if ("prodClient".contains("Client")) {
                        DialogUtils.showProDialog(
                            activity,
                            PreferenceKeeper.getInstance()?.appLang
                        )
                    } else {
                        showSubscriptionDialog(newReleaseCatName)
                    }
                } else if (homeCategoriesResult?.newRelease != null) {
                    val bundle = Bundle()
                    bundle.putString(
                        AppConstant.INTENT_EXTRAS.CATEGORY_ID,
                        if (homeCategoriesResult != null && homeCategoriesResult!!.newRelease != null) homeCategoriesResult!!.newRelease.id else null
                    )
                    bundle.putString(
                        AppConstant.INTENT_EXTRAS.CATEGORY_NAME,
                        if (homeCategoriesResult != null && homeCategoriesResult!!.newRelease != null) homeCategoriesResult!!.newRelease.name else null
                    )
                    baseActivity.launchActivity(CategoryImagesActivity::class.java, bundle)
                }
            }
        })

    }

    /*
     * Api Calls for getting Home Items
     * */
    private fun getHomeItemsList() {
        // Without a network the request is skipped: a toast shows, no progress bar appears, and
        // whatever was shown before stays.
        if (!AppUtils.isNetworkAvailable(baseActivity)) {
            baseActivity.showToast(getString(R.string.no_internet_error))
            return
        }
        // Dismissed in both callbacks, unless the view is already gone by then.
        baseActivity.showProgressBar(baseActivity)

        ApiClient.getRequest()?.getUserHomeCategories()?.enqueue(object :
            ApiCallback<HomeCategoriesResult>(baseActivity) {
            override fun onSuccess(response: HomeCategoriesResult) {
                // The screen may be gone (the system closed it, progress bar and all) before the
                // answer arrives.
                if (view == null) return
                homeCategoriesResult = response
                baseActivity.dismissProgressBar()
                // A fresh list per response, so repeated resumes replace the categories rather
                // than appending duplicates.
                categoriesList = ArrayList()
                if (response.list.size > 0) {
                    categoriesList?.addAll(response.list)
                }
                if (response.newRelease != null) {
                    // A newRelease without an image leaves the card and newReleaseCatName as they
                    // were.
                    if (!TextUtils.isEmpty(response.newRelease.image)) {
                        newReleaseCatName = response.newRelease.name
                        setNewReleaseData(response.newRelease.image, response.newRelease.name)
                    }

                }
                // With no categories the header and view-all link are hidden and setAdapter is not
                // called, so no new adapter is built.
                if (categoriesList.size > 0) {
                    setAdapter()
                    requireView().findViewById<CustomTextView>(R.id.tv_photo_library).visibility =
                        View.VISIBLE
                    requireView().findViewById<CustomTextView>(R.id.tv_view_all_photo_lib).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<CustomTextView>(R.id.tv_photo_library).visibility =
                        View.GONE
                    requireView().findViewById<CustomTextView>(R.id.tv_view_all_photo_lib).visibility =
                        View.GONE
                }
            }

            override fun onError(errorBase: ErrorBase) {
                // Errors only clear the progress bar; the shown content and stored response stay
                // unchanged.
                if (view == null) return
                baseActivity.dismissProgressBar()
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, including each return from a screen opened here, so the grid
        // and card are rebuilt each time.
        getHomeItemsList()

    }

    private fun setNewReleaseData(image: String, name: String) {
        // Any exception here, such as requireView throwing when the fragment has no view, is
        // caught and logged, leaving the card as it was.
        try {
            if (!TextUtils.isEmpty(image)) {
                // Glide ties the load to baseActivity; the placeholder appears only when loading
                // fails.
                Glide.with(baseActivity)
                    .load(image)
                    .apply(RequestOptions().error(R.drawable.placeholder))
                    .into(requireView().findViewById<RoundedImageView>(R.id.iv_new_release))
            }
            // An empty name keeps the text already in tv_category.
            if (!TextUtils.isEmpty(name)) {
                requireView().findViewById<CustomTextView>(R.id.tv_category).text = name
            }
        } catch (e: Exception) {
            Log.d("Exception", "")
        }
    }

    private fun setAdapter() {
        try {
            // Two columns per row; the layout manager is set again on each response.
            requireView().findViewById<RecyclerView>(R.id.rv_photo_library)
                .setLayoutManager(GridLayoutManager(baseActivity, 2))
            // A new adapter per response, holding the current categoriesList and this fragment as
            // its click listener.
            adapterHomeCategories = AdapterHomeCats(baseActivity, categoriesList, this)
            requireView().findViewById<RecyclerView>(R.id.rv_photo_library)
                .setAdapter(adapterHomeCategories)
        } catch (e: Exception) {
            Log.d("Exception", "")
        }
    }

    override fun onItemClickListener(v: View?, pos: Int) {
        // Only clicks reported with the rl_main view id open a category; other ids from the
        // adapter are ignored.
        if (v?.id == com.farmasi.photoapp.R.id.rl_main) {
            val bundle = Bundle()
            // pos indexes categoriesList directly, so it must be a position from the adapter built
            // on this list.
            bundle.putString(AppConstant.INTENT_EXTRAS.CATEGORY_ID, categoriesList.get(pos).id)
            // A category without accessTo passes no extra, so the category screen keeps its
            // default.
            categoriesList.get(pos).accessTo?.let {
                bundle.putInt(AppConstant.INTENT_EXTRAS.ACCESS_TO, it)
            }
            // The name goes along with the id and optional access value for the category screen to
            // use.
            bundle.putString(
                AppConstant.INTENT_EXTRAS.CATEGORY_NAME,
                categoriesList.get(pos).name
            )
            baseActivity.launchActivity(CategoryImagesActivity::class.java, bundle)
        }
    }

    private fun showSubscriptionDialog(categoryName: String?) {
        // A new dialog is built on each call, so no state carries over between prompts.
        val dialog = Dialog(baseActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.inflater_old_subs_dialog)
        val tvName = dialog.findViewById<CustomTextView>(R.id.tv_cat_name)
        // An empty or null name leaves the layout's default text in tv_cat_name.
        if (!TextUtils.isEmpty(categoryName)) {
            tvName.text = categoryName
        }
        val tvOk = dialog.findViewById<CustomTextView>(R.id.tv_subscribe)
        val tvNo = dialog.findViewById<CustomTextView>(R.id.tv_cancel)
        // The cancel button is made visible here because this prompt always offers a way out
        // besides subscribing.
        tvNo.visibility = View.VISIBLE
        tvOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
                // The subscribe button closes the dialog and hands the web address to another app
                // through an ACTION_VIEW intent.
                val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studioapp.example "))
                startActivity(i)
            }
        })
        tvNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Cancel only closes the dialog; since it is cancelable, back or an outside tap
                // closes it too.
                dialog.dismiss()
            }
        })
        dialog.show()
    }

}
