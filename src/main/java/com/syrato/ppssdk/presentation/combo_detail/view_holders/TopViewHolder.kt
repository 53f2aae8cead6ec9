/*
 * Fills the header row of the combo detail list with the combo's image, title and place name.
 */
package com.syrato.ppssdk.presentation.combo_detail.view_holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.imageUrl
import com.syrato.ppssdk.models.combo.ComboDetailModel
import com.syrato.ppssdk.views.FavoriteButton

class TopViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val image: ImageView = view.findViewById(R.id.event_image)
    private val title: TextView = view.findViewById(R.id.pps_sdk_event_title)
    private val place: TextView = view.findViewById(R.id.pps_sdk_event_information)
    private val favoriteButton: FavoriteButton = view.findViewById(R.id.favorite_button)

    /**
     * Runs once per holder, so the brand color and the hidden favorite button stay fixed while
     * bind only changes content.
     */
    init {
        place.setTextColor(PPSSDK.brand.mainColor)
        favoriteButton.visibility = View.GONE
    }

    /**
     * A null item passes null to imageUrl and clears both texts.
     */
    fun bind(item: ComboDetailModel?) {
        image.imageUrl(item?.image)
        title.text = item?.title
        place.text = item?.placeName
    }
}
