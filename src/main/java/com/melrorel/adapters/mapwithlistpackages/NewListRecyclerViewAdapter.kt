package com.melrorel.adapters.mapwithlistpackages

import androidx.recyclerview.widget.RecyclerView

/** Adapter whose item 0 is the top area, sized from the list's measured heights. */
abstract class NewListRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    protected var topItemHeight = 0
    protected var handleHeight = 0
    protected var listHeight = 0

    fun refreshTopItem(topItemHeight: Int, handleHeight: Int, listHeight: Int) {
        this.topItemHeight = topItemHeight
        this.handleHeight = handleHeight
        this.listHeight = listHeight
        if (itemCount > 0) notifyItemChanged(0)
    }
}
