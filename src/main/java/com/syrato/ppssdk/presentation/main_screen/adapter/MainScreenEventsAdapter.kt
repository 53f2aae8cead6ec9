/*
 * Lists the products of one main-screen section, each drawn as a vertical or horizontal cell
 * depending on cellType, with fullScreen passed to every bind. The host calls setNewData to swap
 * the list and refreshFavorite to redraw only the favorite state through a payload. The
 * three-argument onBindViewHolder routes that payload to the holder's own refreshFavorite.
 */
package com.syrato.ppssdk.presentation.main_screen.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.main.MainProductModel
import com.syrato.ppssdk.models.products.Product
import com.syrato.ppssdk.presentation.main_screen.view_holders.MainScreenHorizontalViewHolder
import com.syrato.ppssdk.presentation.main_screen.view_holders.MainScreenMultipleTicketEventViewHolder
import com.syrato.ppssdk.presentation.main_screen.view_holders.MainScreenVerticalViewHolder
import com.syrato.ppssdk.utils.MainCellType
import com.syrato.ppssdk.utils.VERTICAL
import com.syrato.ppssdk.utils.favorite.FavoriteManager

internal class MainScreenEventsAdapter(
    @MainCellType private val cellType: Int = VERTICAL,
    private val fullScreen: Boolean = false,
    var data: List<MainProductModel>,
    private val onItemClick: (MainProductModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        R.layout.pps_sdk_cell_main_screen_horizontal -> MainScreenHorizontalViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.pps_sdk_cell_main_screen_horizontal, parent, false),
            onItemClick
        )
        R.layout.pps_sdk_cell_main_screen_vertical -> MainScreenVerticalViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.pps_sdk_cell_main_screen_vertical, parent, false),
            onItemClick
        )
        else -> MainScreenMultipleTicketEventViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.pps_sdk_cell_event_multiple_events, parent, false),
            onItemClick
        )
    }

    /**
     * Notifies each row whose product id appears in items, e.g. items holding ids 4 and 9 mark
     * just the rows with those ids; nothing here changes the models.
     */
    fun refreshFavorite(items: List<Product>) {
        data.forEachIndexed { index, item ->
            val newFavoriteItem = items.firstOrNull { it.id == item.id }
            if (newFavoriteItem != null) {
                notifyItemChanged(index, FavoriteManager.FAVORITE_ADAPTER_PAYLOAD)
            }
        }
    }

    /**
     * Every position shares one type: VERTICAL gives the vertical cell, and any other cellType
     * gives the horizontal one.
     */
    override fun getItemViewType(position: Int) = when (cellType) {
        VERTICAL -> R.layout.pps_sdk_cell_main_screen_vertical
        else -> R.layout.pps_sdk_cell_main_screen_horizontal
    }

    /**
     * Both cell types take the same model and the fullScreen flag.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MainScreenHorizontalViewHolder)
            holder.bind(data[position], fullScreen)
        if (holder is MainScreenVerticalViewHolder) {
            holder.bind(data[position], fullScreen)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.contains(FavoriteManager.FAVORITE_ADAPTER_PAYLOAD) && holder is MainScreenHorizontalViewHolder) {
            holder.refreshFavorite()
        } else if (payloads.contains(FavoriteManager.FAVORITE_ADAPTER_PAYLOAD) && holder is MainScreenVerticalViewHolder) {
            holder.refreshFavorite()
        } else {
            // Without a favorite payload, the default implementation falls back to the
            // two-argument bind, redrawing the whole cell.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * data is a plain var, so assigning it directly does not redraw; this method pairs the swap
     * with a full notify.
     */
    fun setNewData(newData: List<MainProductModel>) {
        data = newData
        notifyDataSetChanged()
    }

}
