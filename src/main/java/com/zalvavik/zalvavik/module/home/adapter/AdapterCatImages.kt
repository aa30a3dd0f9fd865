/*
 * Shows a list of ImageModel entries in a RecyclerView, one inflated staggered-grid cell per
 * entry, with Glide loading each entry's image URL into the cell's image view. The list is held by
 * reference, so changes made by its owner appear after a notify. A tap on an image is passed to
 * the given ItemClickListener along with the bound position.
 */
package com.zalvavik.zalvavik.module.home.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.module.home.model.ImageModel
import com.zalvavik.zalvavik.utils.ItemClickListener

class AdapterCatImages(
    val context: Context,
    val imagesList: ArrayList<ImageModel>,
    val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<AdapterCatImages.CustomViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.inflater_images_staggered_grid, parent, false)
        return CustomViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return imagesList.size
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {

        // A null or empty URL clears the view, dropping a recycled holder's earlier image and any
        // load still pending for it. Otherwise the placeholder shows while loading and again if
        // the load fails.
        if (!TextUtils.isEmpty(imagesList[position].image)) {
            Glide.with(context)
                .load(imagesList[position].image)
                .apply(RequestOptions().error(R.drawable.placeholder).placeholder(R.drawable.placeholder))
                .into(holder.ivImages)
        } else {
            Glide.with(context).clear(holder.ivImages)
        }

        // The position is captured when the cell is bound, and the image view itself rather than
        // the whole cell is passed, so the listener's view-id check sees iv_images.
        holder.ivImages.setOnClickListener { view: View? ->
            itemClickListener.onItemClickListener(holder.ivImages, position)
        }


    }

    class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The lookup runs once per holder, so rebinding a recycled holder skips searching the
         * layout again.
         */
        val ivImages: ImageView = itemView.findViewById(R.id.iv_images)

    }
}
