/*
 * Lists products in a RecyclerView, drawing each one with the main screen's vertical cell layout
 * and view holder, which reports taps through onItemClick.
 */
package com.syrato.ppssdk.presentation.deeplink_list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.main.MainProductModel
import com.syrato.ppssdk.models.products.Product
import com.syrato.ppssdk.presentation.main_screen.view_holders.MainScreenVerticalViewHolder

internal class DeepLinkAdapter(private val onItemClick: (MainProductModel) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list redraws every row through notifyDataSetChanged. There is no per-item
     * diffing.
     */
    var data: List<Product> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.pps_sdk_cell_main_screen_vertical, parent, false)
        return MainScreenVerticalViewHolder(view, onItemClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder is the only place holders are created, and it always builds a
        // MainScreenVerticalViewHolder, so this check always passes. Every row is bound with true
        // as the second argument.
        if (holder is MainScreenVerticalViewHolder) {
            holder.bind(data[position], true)
        }
    }
}
