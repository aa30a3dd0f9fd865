/*
 * Shows saved watermarks as thumbnails, each with a close icon, and sends taps on either icon to
 * the shared ItemClickListener with the item's position. The listener tells the two actions apart
 * by which view it receives.
 */
package com.zalvavik.zalvavik.module.watermark.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.module.watermark.model.SavedWatermarkResult
import com.zalvavik.zalvavik.utils.ItemClickListener

/**
 * The list is read by index at bind time, so the caller must notify the adapter after changing it.
 */
class AdapterSavedWatermarks(val context: Context, val savedWatermarkList: ArrayList<SavedWatermarkResult>, val itemClickListener: ItemClickListener) :
    RecyclerView.Adapter<AdapterSavedWatermarks.CustomViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterSavedWatermarks.CustomViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.inflater_style_item, parent, false)

        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: AdapterSavedWatermarks.CustomViewHolder, position: Int) {
        // The placeholder drawable shows while the thumbnail loads and stays in place if the load
        // fails.
        Glide
            .with(context)
            .load(savedWatermarkList.get(position).imageThumbnail)
            .apply(
                RequestOptions()
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
            )
            .into(holder.ivImages)

        holder.ivImages.setOnClickListener {
            itemClickListener.onItemClickListener(holder.ivImages, position)
        }

        // Same callback as the image tap; only the view argument differs.
        holder.ivClose.setOnClickListener {
            itemClickListener.onItemClickListener(holder.ivClose, position)
        }
    }

    override fun getItemCount(): Int {
        return savedWatermarkList.size
    }


    /**
     * Both views are looked up once, when the holder is created, and reused on every rebind.
     */
    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImages = view.findViewById<ImageView>(R.id.iv_style)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
    }
}
