/*
 * Binds a search result into a RecyclerView row: image, name, info and price, plus a favourite
 * button that only a Product enables. The init block wires the click listener, brand colour and
 * progress callback once per holder. bind only refreshes the content.
 */
package com.syrato.ppssdk.presentation.search

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.imageUrl
import com.syrato.ppssdk.models.products.Product
import com.syrato.ppssdk.views.FavoriteButton

/**
 * One search result. The bound item lives in itemView.tag, so the single click listener reports
 * the item bound last.
 */
class SearchResultViewHolder(view: View, onItemSelected: (SearchModel) -> Unit) : RecyclerView.ViewHolder(view) {
    private val image: ImageView = view.findViewById(R.id.image)
    private val name: TextView = view.findViewById(R.id.name)
    private val info: TextView = view.findViewById(R.id.info)
    private val price: TextView = view.findViewById(R.id.price)
    private val favoriteButton: FavoriteButton = view.findViewById(R.id.favorite_button)
    private val favoriteProgress: View = view.findViewById(R.id.fav_progress)

    init {
        view.setOnClickListener { (itemView.tag as? SearchModel)?.let(onItemSelected) }
        price.setTextColor(PPSSDK.brand.mainColor)
        // The favourite button reports its busy state through this callback, which shows or hides
        // the separate progress view.
        favoriteButton.showProgress = { favoriteProgress.isVisible = it }
    }

    fun bind(item: SearchModel) {
        // Set before the views are filled, so any click after bind reports this item.
        itemView.tag = item
        image.imageUrl(item.image)
        name.text = item.name
        info.text = item.info
        price.text = item.price
        // Results that are not a Product hide the favourite button.
        favoriteButton.setupWith(item as? Product)
    }

    fun refreshFavorite() {
        favoriteButton.refresh()
    }
}
