/*
 * Binds category entries into rows that show a name, a Glide-loaded image and a pro badge.
 * ViewAllCategoriesActivity passes in its categoriesList and appends later pages to it, then
 * notifies this adapter. A tap on a row's main layout is passed back through ItemClickListener
 * with the position. Whether the badge shows depends on both the stored user subscription and the
 * category's accessTo value.
 */
package com.zalvavik.zalvavik.module.home.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.module.home.model.ImageModel
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper

//Primary class to display categories List
class AdapterHomeCats(val context: Context,
                      val categoryList: ArrayList<ImageModel>,
                      val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.inflater_new_releases_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // An empty name empties the text view, so a recycled row keeps no earlier name.
        if (!TextUtils.isEmpty(categoryList[position].name))
            viewHolder.tvCategory?.text = categoryList[position].name
        else
            viewHolder.tvCategory?.text = ""


        if (!TextUtils.isEmpty(categoryList[position].image)) {
            Glide.with(context)
                .load(categoryList[position].image)
                .apply(RequestOptions().error(R.drawable.placeholder).placeholder(R.drawable.placeholder))
                .into(viewHolder.ivCategory)
        } else {
            // Clearing drops a recycled row's earlier picture and any load still pending for it.
            Glide.with(context).clear(viewHolder.ivCategory)
        }

        // The row's main layout is passed, and ViewAllCategoriesActivity matches its id to open
        // the category; the position is the one bound here.
        viewHolder.rlMain.setOnClickListener { view: View? ->
            itemClickListener.onItemClickListener(viewHolder.rlMain, position)
        }

        // A subscription of 2 hides the badge on every row; otherwise it shows only where accessTo
        // is 2. For example, subscription 1 with accessTo 2 shows it, while accessTo null hides
        // it. Every branch sets the visibility, so a recycled row keeps no earlier badge.
        val userSubs = PreferenceKeeper.getInstance()?.userSubscription
        if (userSubs != null && userSubs == 2) {
            viewHolder.ivPro.visibility = View.GONE
        } else {
            if (categoryList[position].accessTo != null && categoryList[position].accessTo == 2) {
                viewHolder.ivPro.visibility = View.VISIBLE
            } else {
                viewHolder.ivPro.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        // The count reads the list the activity appends to, so new pages are counted once the
        // adapter is notified.
        return categoryList.size
    }
}
