/*
 * Shows the main screen as a list of order rows and product-section rows, plus an optional
 * trailing loader row for paging. Layout ids serve as view types: getItemViewType picks one and
 * onCreateViewHolder maps it back to a holder that carries the constructor's click callbacks.
 * Favorite changes are written into the product models and pushed to the rows as payload rebinds
 * rather than full rebinds.
 */
package com.syrato.ppssdk.presentation.main_screen.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.main.MainModel
import com.syrato.ppssdk.models.main.MainProductModel
import com.syrato.ppssdk.models.main.MainSection
import com.syrato.ppssdk.models.order.OrderModel
import com.syrato.ppssdk.models.products.Product
import com.syrato.ppssdk.presentation.main_screen.view_holders.MainScreenSectionViewHolder
import com.syrato.ppssdk.presentation.main_screen.view_holders.OrderViewHolder
import com.syrato.ppssdk.presentation.shared.ProgressViewHolder
import com.syrato.ppssdk.utils.favorite.FavoriteManager

internal class MainScreenAdapter(
    private val onItemClick: (MainProductModel) -> Unit,
    private val onSeeAllClick: (String?) -> Unit,
    private val onSeeDetailClicked: (OrderModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var favoredItems: List<Product> = emptyList()

    fun refreshFavorites(items: List<Product>) {
        favoredItems = items
        data?.forEachIndexed { index, item ->
            if (item is MainSection) {
                // For each section, only the first product whose id is in the favorites gets its
                // favored flag copied, and the row is notified once; sections without a match are
                // not redrawn.
                val product = item.products.firstOrNull { product -> favoredItems.any { it.id == product.id } }
                val newFavoriteItem = items.firstOrNull { it.id == product?.id }
                if(product != null && newFavoriteItem != null){
                    product.favored = newFavoriteItem.favored
                    // This payload routes to the three-argument bind, so the row skips a full
                    // rebind.
                    notifyItemChanged(index,FavoriteManager.FAVORITE_ADAPTER_PAYLOAD)
                }
            }
        }
    }


    /**
     * Any new list, or toggling showLoadMore, redraws every row without diffing.
     */
    var data: List<MainModel>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var showLoadMore: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The loader row exists only when there is data and showLoadMore is on, e.g. 5 items give 6
     * rows with the loader at position 5.
     */
    override fun getItemCount() = (data?.size ?: 0).let {
        if (it > 0 && showLoadMore) {
            it+1
        } else {
            it
        }
    }
    /**
     * Positions at or past the end of the data are the loader; a null list falls back to the
     * section layout, though the count is then zero.
     */
    override fun getItemViewType(position: Int) = data?.let { data ->
        if(position >= data.size){
            R.layout.pps_sdk_row_progress
        } else {
            when (data[position]) {
                is OrderModel -> R.layout.pps_sdk_row_order
                else -> R.layout.pps_sdk_row_main_section
            }
        }
    } ?: R.layout.pps_sdk_row_main_section

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        with(LayoutInflater.from(parent.context)) {
            return if(viewType == R.layout.pps_sdk_row_progress){
                ProgressViewHolder(inflate(R.layout.pps_sdk_row_progress, parent, false))
            } else if (viewType == R.layout.pps_sdk_row_order) {
                OrderViewHolder(inflate(R.layout.pps_sdk_row_order, parent, false), onSeeDetailClicked)
            } else {
                MainScreenSectionViewHolder(inflate(R.layout.pps_sdk_row_main_section, parent, false), onItemClick, onSeeAllClick)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull yields null at the loader position, so nothing is bound there.
        val item = data?.getOrNull(position)
        if (holder is MainScreenSectionViewHolder && item is MainSection)
            holder.bind(item)
        if (holder is OrderViewHolder && item is OrderModel)
            holder.bind(item)
    }

    /**
     * Favorite payloads hand the stored favorites to section holders, and a "refresh" payload
     * calls their refresh; anything else falls back to the default, which does a full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.contains(FavoriteManager.FAVORITE_ADAPTER_PAYLOAD) && holder is MainScreenSectionViewHolder) {
            holder.refreshFavorite(favoredItems)
        } else if (payloads.contains("refresh") && holder is MainScreenSectionViewHolder) {
            holder.refresh()
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }
}
