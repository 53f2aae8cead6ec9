/*
 * Adapts RecyclerView.OnScrollListener to two optional lambdas, one for scroll-state changes and
 * one for scroll deltas. A lambda left null makes its event a no-op.
 */
package com.syrato.ppssdk.utils

import androidx.recyclerview.widget.RecyclerView

class KotlinScrollListener(
    private val onScrollStateChangedListener: ((RecyclerView, Int) -> Unit)? = null,
    private val onScrolledListener: ((RecyclerView, Int, Int) -> Unit)? = null
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        onScrolledListener?.invoke(recyclerView, dx, dy)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        onScrollStateChangedListener?.invoke(recyclerView, newState)
    }

}
