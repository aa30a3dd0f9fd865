package com.zalvavik.zalvavik.utils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Calls onLoadMore once each time the list is scrolled to within a few rows of its end, and again
 * only after the list has grown. Works with linear, grid and staggered grid layout managers.
 */
abstract class EndlessRecyclerViewScrollListener(private val mLayoutManager: RecyclerView.LayoutManager?) :
    RecyclerView.OnScrollListener() {

    private var visibleThreshold = 5
    private var currentPage = 0
    private var previousTotalItemCount = 0
    private var loading = true

    init {
        when (mLayoutManager) {
            is GridLayoutManager -> visibleThreshold *= mLayoutManager.spanCount
            is StaggeredGridLayoutManager -> visibleThreshold *= mLayoutManager.spanCount
        }
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = mLayoutManager?.itemCount ?: return
        val lastVisibleItemPosition = when (mLayoutManager) {
            is StaggeredGridLayoutManager -> mLayoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: 0
            is LinearLayoutManager -> mLayoutManager.findLastVisibleItemPosition()
            else -> return
        }
        // The list was emptied or replaced: start counting again. A shorter replacement is a new
        // first page, so no load is pending any more.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0
            previousTotalItemCount = totalItemCount
            loading = totalItemCount == 0
        }
        // The list has grown since the last load, so that load is over.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount)
            loading = true
        }
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int)
}
