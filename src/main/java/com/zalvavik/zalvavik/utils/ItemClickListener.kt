package com.zalvavik.zalvavik.utils

import android.view.View

/**
 * A tap on view in the row at pos of a list.
 */
interface ItemClickListener {
    fun onItemClickListener(view: View?, pos: Int)
}
