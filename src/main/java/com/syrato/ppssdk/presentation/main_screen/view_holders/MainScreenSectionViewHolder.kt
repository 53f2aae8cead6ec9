/*
 * Shows one main-screen section: a title, brand-coloured extra text, a see-all button and a nested
 * list of the section's packages and products. Each bind picks a layout manager from scrollable
 * and display, builds a new MainScreenEventsAdapter and swaps it in. The holder keeps that adapter
 * so that refresh and refreshFavorite can reach the nested rows later.
 */
package com.syrato.ppssdk.presentation.main_screen.view_holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.joinLists
import com.syrato.ppssdk.models.main.MainProductModel
import com.syrato.ppssdk.models.main.MainSection
import com.syrato.ppssdk.models.products.Product
import com.syrato.ppssdk.presentation.main_screen.adapter.MainScreenEventsAdapter
import com.syrato.ppssdk.utils.HORIZONTAL
import com.syrato.ppssdk.utils.VERTICAL

class MainScreenSectionViewHolder(
        view: View,
        val onItemClick: (MainProductModel) -> Unit,
        val onSeeAllClick: (section: String?) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val title: TextView = view.findViewById(R.id.title)
    private val extraText: TextView = view.findViewById(R.id.extra_text)
    private val seeAllButton: TextView = view.findViewById(R.id.see_all_button)
    private val recycler: RecyclerView = view.findViewById(R.id.list)
    private var adapter: MainScreenEventsAdapter? = null


    init {
        seeAllButton?.setTextColor(PPSSDK.brand.mainColor)
        extraText?.setTextColor(PPSSDK.brand.mainColor)
    }

    fun bind(item: MainSection?) {
        title.text = item?.name


        // A scrollable value of 1 gives a sideways row; otherwise a display of HORIZONTAL gives a
        // vertical list, and anything else, including a null section, gives a two-column grid.
        val manager = when {
            item != null && item.scrollable == 1 -> LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            item != null && item.display == HORIZONTAL -> LinearLayoutManager(itemView.context)
            else -> GridLayoutManager(itemView.context, 2)
        }

        seeAllButton.setOnClickListener { onSeeAllClick(item?.id) }
        extraText.text = item?.extraText
        recycler.layoutManager = manager

        // A scrollable value of 2 is passed on as full-screen; a null section falls back to
        // VERTICAL cells.
        adapter = MainScreenEventsAdapter(
                cellType = item?.display ?: VERTICAL,
                fullScreen = item != null && item.scrollable == 2,
                data = joinLists(item?.productPackages, item?.products),
                onItemClick = onItemClick
        )
        // Passing true recycles the old adapter's views rather than reusing them with the new
        // adapter.
        recycler.swapAdapter(adapter, true)
    }

    fun refresh(){
        // Skipped when no section has been bound or the list is empty; otherwise every nested row
        // is rebound.
        adapter?.takeIf { it.itemCount > 0 }?.also {
            it.notifyItemRangeChanged(0, it.itemCount)
        }
    }

    fun refreshFavorite(items: List<Product>) {
        adapter?.refreshFavorite(items)
    }
}
