/*
 * Binds a list of ImageModel entries to staggered-grid image cells, loading each picture with
 * Glide and deciding for each row whether a pro badge shows. The context passed in inflates each
 * cell and scopes every Glide request. The shared PreferenceKeeper instance supplies the user's
 * subscription level, which is read again on every bind. A tap on an image goes to the supplied
 * ItemClickListener with that row's position, so the caller looks the entry up in the same
 * imagesList it handed in.
 */
package com.zalvavik.zalvavik.module.home.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.module.home.model.ImageModel
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper

class AdapterImages(val context: Context, val imagesList: ArrayList<ImageModel>, val itemClickListener: ItemClickListener) :
    RecyclerView.Adapter<AdapterImages.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The three views are looked up once per holder, so binding never searches the cell layout
         * again.
         */
        val ivImages = view.findViewById<ImageView>(com.app.R.id.iv_images)
        val ivPro = view.findViewById<ImageView>(com.app.R.id.iv_pro)
        val viewPro = view.findViewById<View>(com.app.R.id.view_pro)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(com.app.R.layout.inflater_images_staggered_grid, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Prefer the thumbnail, fall back to the full image, otherwise clear the view
        if (!TextUtils.isEmpty(imagesList[position].image_thumbnail)) {
            // The same placeholder drawable covers both the loading state and a failed download.
            Glide.with(context).load(imagesList[position].image_thumbnail).apply(RequestOptions().error(com.app.R.drawable.placeholder).placeholder(com.app.R.drawable.placeholder)).into(holder.ivImages)
        } else if (!TextUtils.isEmpty(imagesList[position].image)) {
            Glide.with(context).load(imagesList[position].image).apply(RequestOptions().error(com.app.R.drawable.placeholder).placeholder(com.app.R.drawable.placeholder)).into(holder.ivImages)
        } else {
            // Clearing cancels any request still tied to a recycled holder, so an earlier row's
            // picture cannot land in this cell.
            Glide.with(context).clear(holder.ivImages)
        }
        // Subscribers (level 2) never see the pro badge
        if (PreferenceKeeper.getInstance()?.userSubscription == 2) {
            holder.ivPro.visibility = View.GONE
            holder.viewPro.visibility = View.GONE
        } else {
            // For other users the badge shows only when accessTo is exactly 2; null or any other
            // value hides it.
            if (imagesList[position].accessTo != null && imagesList[position].accessTo == 2)
                holder.ivPro.visibility = View.VISIBLE
            else
                holder.ivPro.visibility = View.GONE
        }
        holder.ivImages.setOnClickListener {
            // The position reported is the one captured when this row was bound.
            itemClickListener.onItemClickListener(holder.ivImages, position)
        }
    }

    override fun getItemCount(): Int {
        return imagesList.size
    }
}
