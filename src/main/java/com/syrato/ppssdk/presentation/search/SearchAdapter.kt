/*
 * Shows search results in a RecyclerView, with an optional progress row after the last result.
 * Each view type is the layout id it inflates. Setting data or showLoadMore redraws the whole
 * list. refreshFavorite instead sends a payload, so matching rows only update their favorite
 * state.
 */
package com.syrato.ppssdk.presentation.search

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.R
import com.syrato.ppssdk.presentation.shared.ProgressViewHolder
import com.syrato.ppssdk.utils.favorite.FavoriteManager

internal class SearchAdapter(private val onItemSelected: (item: SearchModel) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * When true, one extra progress row is counted after the results.
     */
    var showLoadMore: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var data: List<SearchModel> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Only rows whose id is in items are notified; for example, ids [a, b, c] with items [c]
     * notify position 2 alone.
     */
    fun refreshFavorite(items: List<String>) {
        data.forEachIndexed { index: Int, searchModel: SearchModel ->
            if (items.contains(searchModel.id)) notifyItemChanged(index, FavoriteManager.FAVORITE_ADAPTER_PAYLOAD)
        }
    }

    override fun getItemCount() = data.size + if (showLoadMore) 1 else 0

    /**
     * Any position at or past data.size is the progress row; with 3 results and showLoadMore on,
     * position 3 shows progress.
     */
    override fun getItemViewType(position: Int) =
        if (position >= data.size) R.layout.pps_sdk_row_progress else R.layout.pps_sdk_row_search_result

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == R.layout.pps_sdk_row_progress) ProgressViewHolder(
            inflater.inflate(
                R.layout.pps_sdk_row_progress, parent, false
            )
        )
        else
            SearchResultViewHolder(
                inflater.inflate(R.layout.pps_sdk_row_search_result, parent, false), onItemSelected
            )
    }

    /**
     * Progress rows have nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SearchResultViewHolder)
            holder.bind(data[position])
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // A favorite payload only refreshes the favorite state; other payloads, or none, fall
        // through to super, which does a full bind.
        if (payloads.contains(FavoriteManager.FAVORITE_ADAPTER_PAYLOAD) && holder is SearchResultViewHolder)
            holder.refreshFavorite()
        else
            super.onBindViewHolder(holder, position, payloads)
    }
}
