/*
 * Shows bundled watermark style images from resource ids, hiding the close icon that the shared
 * item layout carries. A tap on an image goes to ItemClickListener with its position. Each bind
 * also shows or hides a pro badge, based on the stored subscription value and the build flavor.
 */
package com.zalvavik.zalvavik.module.watermark.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.app.BuildConfig
import com.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.utils.PreferenceKeeper

/**
 * imagesList holds drawable resource ids, which Glide loads directly.
 */
class AdapterWatermarkStyle(val context: Context, val imagesList: ArrayList<Int>, val itemClickListener: ItemClickListener) :
    RecyclerView.Adapter<AdapterWatermarkStyle.CustomViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterWatermarkStyle.CustomViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.inflater_style_item, parent, false)

        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: AdapterWatermarkStyle.CustomViewHolder, position: Int) {
        Glide
            .with(context)
            .load(imagesList[position])
            .apply(
                RequestOptions()
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
            )
            .into(holder.ivImages)

        // The item layout shows a close icon for saved watermarks, but built-in styles have none
        // to remove.
        holder.ivClose.visibility=View.GONE

        holder.ivImages.setOnClickListener {
            itemClickListener.onItemClickListener(holder.ivImages, position)
        }

        // If getInstance returns null, the comparison below is false and the badge stays hidden.
        val sharedPref = PreferenceKeeper.getInstance()

        // The badge shows only when the subscription equals 1, the flavor name contains the
        // checked text and the position is above 0. For example, positions 1, 2 and 3 get the
        // badge and position 0 never does. Every branch sets the visibility because holders are
        // recycled, so a badge left visible from an earlier bind would otherwise remain.
        if (sharedPref?.userSubscription == 1) {
                if (BuildConfig.FLAVOR.contains("Farmasi")) {
                    if (position > 0) {
                        holder.ivPro.visibility = View.VISIBLE
                    } else {
                        holder.ivPro.visibility = View.GONE
                    }
                } else {
                    holder.ivPro.visibility = View.GONE
                }

        } else {
            holder.ivPro.visibility=View.GONE
        }
    }

    override fun getItemCount(): Int {
        return imagesList.size
    }


    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImages = view.findViewById<ImageView>(R.id.iv_style)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        /**
         * This is the badge toggled in onBindViewHolder.
         */
        val ivPro = view.findViewById<ImageView>(R.id.iv_pro)
    }
}
