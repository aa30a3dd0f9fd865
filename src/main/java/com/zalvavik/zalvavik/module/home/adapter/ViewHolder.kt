/*
 * Holds a category cell's rounded image, label, outer layout and pro badge. Each view is looked up
 * once when the holder is created, so binding code can set them directly without searching the
 * view tree.
 */
package com.zalvavik.zalvavik.module.home.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalvavik.zalvavik.view.CustomTextView
import com.makeramen.roundedimageview.RoundedImageView

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val ivCategory = view.findViewById<RoundedImageView>(com.app.R.id.iv_category)
    val tvCategory = view.findViewById<CustomTextView>(com.app.R.id.tv_category)
    val rlMain = view.findViewById<RelativeLayout>(com.app.R.id.rl_main)
    val ivPro = view.findViewById<ImageView>(com.app.R.id.iv_pro)

}
