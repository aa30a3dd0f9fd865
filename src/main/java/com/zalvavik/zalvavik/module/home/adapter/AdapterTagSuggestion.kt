/*
 * Renders TagModel suggestions as rows, each showing the model's tag text. A tap anywhere on a
 * row's main layout reports that view and the row's bound position to the ItemClickListener. The
 * caller then reads the chosen suggestion from the same tagList.
 */
package com.zalvavik.zalvavik.module.home.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalvavik.zalvavik.module.home.model.TagModel
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.view.CustomTextView

class AdapterTagSuggestion(val context: Context, val tagList: ArrayList<TagModel>, val itemClickListener: ItemClickListener) : RecyclerView.Adapter<AdapterTagSuggestion.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTag = view.findViewById<CustomTextView>(com.app.R.id.tv_tag)
        val llMain = view.findViewById<LinearLayout>(com.app.R.id.ll_main)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(com.app.R.layout.inflater_tag_suggestion, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // TextUtils.isEmpty treats null as empty, so a null or empty tag leaves the row's label
        // unchanged.
        if (!TextUtils.isEmpty(tagList[position].tag)) {
            holder.tvTag?.text = tagList[position].tag
        }
        // The listener is replaced on each bind, so a recycled row reports its new position rather
        // than the old one.
        holder.llMain.setOnClickListener {
            itemClickListener.onItemClickListener(holder.llMain, position)
        }
    }

    override fun getItemCount(): Int {
        return tagList.size
    }
}
