/*
 * Wires the toolbar's back, search, filter and cart views to one callback, which receives the
 * matching ToolbarButton value on click.
 */
package com.syrato.ppssdk.presentation.product_detail.view_holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.R
import com.syrato.ppssdk.utils.ToolbarButton

internal class ToolbarViewHolder(view: View, onButtonClick: (ToolbarButton) -> Unit) : RecyclerView.ViewHolder(view){
    init {
        // findViewById may return null here, and the safe call skips any button missing from the
        // layout.
        view.findViewById<View>(R.id.back_button)?.setOnClickListener {
            onButtonClick(ToolbarButton.BACK)
        }
        view.findViewById<View>(R.id.search_button)?.setOnClickListener {
            onButtonClick(ToolbarButton.SEARCH)
        }
        view.findViewById<View>(R.id.filter_button)?.setOnClickListener {
            onButtonClick(ToolbarButton.FILTER)
        }
        view.findViewById<View>(R.id.cart_button)?.setOnClickListener {
            onButtonClick(ToolbarButton.CART)
        }
    }
}
