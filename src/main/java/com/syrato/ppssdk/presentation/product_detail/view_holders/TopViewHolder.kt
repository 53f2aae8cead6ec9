/*
 * Fills the header row of a detail screen with the image, title and place name from a DetailModel.
 * It also holds a FavoriteButton whose progress indicator this holder shows or hides. The place
 * text takes the brand color once, at creation. bind stores the item as the button's tag and then
 * sets the button up with it.
 */
package com.syrato.ppssdk.presentation.product_detail.view_holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.imageUrl
import com.syrato.ppssdk.models.products.Product
import com.syrato.ppssdk.models.third_party.DetailModel
import com.syrato.ppssdk.views.FavoriteButton

class TopViewHolder (view: View) : RecyclerView.ViewHolder(view) {
    private val image : ImageView = view.findViewById(R.id.event_image)
    private val title : TextView = view.findViewById(R.id.pps_sdk_event_title)
    private val place : TextView = view.findViewById(R.id.pps_sdk_event_information)
    private val favoriteButton : FavoriteButton = view.findViewById(R.id.favorite_button)
    private val favProgress : View = view.findViewById(R.id.fav_progress)

    init {
        place.setTextColor(PPSSDK.brand.mainColor)
        favoriteButton.setShowProgress { show -> favProgress.visibility = if (show) View.VISIBLE else View.GONE }
    }

    fun bind(item : DetailModel?) {
        this.image.imageUrl(item?.image)
        this.title.text = item?.title
        this.place.text = item?.placeName
        this.favoriteButton.tag = item
        this.refreshFavorite(item)
    }

    private fun refreshFavorite(item: DetailModel?) {
        // setupWith gets null when the item is not a Product, including when the item itself is
        // null.
        this.favoriteButton.setupWith(item as? Product)
    }

    fun refreshFavoriteState(){
        this.favoriteButton.refresh()
    }
}
