/*
 * Shows a list of plain tag strings as tappable cells, one inflated cell per string. Each bind
 * writes the tag into the cell's text view. It also wires a tap on the top container to the shared
 * ItemClickListener with the bound position, which the caller maps back to tagList.
 */
package com.zalvavik.zalvavik.module.home.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalvavik.zalvavik.utils.ItemClickListener
import com.zalvavik.zalvavik.view.CustomTextView

class AdapterSelectedTags(val context: Context, val tagList: ArrayList<String>, val itemClickListener: ItemClickListener) :
    RecyclerView.Adapter<AdapterSelectedTags.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTag = view.findViewById<CustomTextView>(com.app.R.id.tv_tag_name)
        val rlTop = view.findViewById<RelativeLayout>(com.app.R.id.rl_top)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(com.app.R.layout.inflater_selected_tags, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An empty string skips the assignment, so a recycled cell keeps the text from its
        // previous binding.
        if (!TextUtils.isEmpty(tagList[position])) {
            holder.tvTag?.text = tagList[position]
        }
        holder.rlTop.setOnClickListener {
            itemClickListener.onItemClickListener(holder.rlTop, position)
        }
    }

    override fun getItemCount(): Int {
        return tagList.size
    }
}
