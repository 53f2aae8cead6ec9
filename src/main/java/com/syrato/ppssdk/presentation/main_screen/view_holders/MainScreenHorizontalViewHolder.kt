/*
 * Shows one product card and reports taps on it. The constructor wires the tap, tints the price
 * and add button with the brand colour, and ties the favourite button's progress callback to a
 * spinner view. bind then sizes the row, fills its views and stores the item as the row's tag,
 * which the tap handler reads back. refreshFavorite redraws only the favourite state.
 */
package com.syrato.ppssdk.presentation.main_screen.view_holders

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.imageUrl
import com.syrato.ppssdk.models.combo.ComboProduct
import com.syrato.ppssdk.models.main.MainProductModel
import com.syrato.ppssdk.models.products.Product
import com.syrato.ppssdk.views.FavoriteButton
import com.syrato.ppssdk.views.moveCartAnimation.MoveAnimationView
import kotlin.math.roundToInt

class MainScreenHorizontalViewHolder(
        view: View,
        private val onItemClick: (MainProductModel) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val title: TextView = view.findViewById(R.id.title)
    private val subtitle: TextView = view.findViewById(R.id.subtitle)
    private val image: ImageView = view.findViewById(R.id.image)
    private val price: TextView = view.findViewById(R.id.price)
    private val addButton: ImageView = view.findViewById(R.id.add_button)
    private val favoriteButton: FavoriteButton = view.findViewById(R.id.favorite_button)
    private val favoriteProgress: View = view.findViewById(R.id.fav_progress)



    init {
        // Reads the item from the tag at tap time, so a row tapped before its first bind, or bound
        // to null, reports nothing.
        view.setOnClickListener {
            (itemView.tag as? MainProductModel)?.also { onItemClick(it) }
        }
        favoriteButton.setNormalColor(Color.WHITE)
        favoriteButton.setShowProgress {
            favoriteProgress.visibility = if (it) View.VISIBLE else View.GONE
        }
       price?.setTextColor(PPSSDK.brand.mainColor)
        addButton?.colorFilter = PorterDuffColorFilter(PPSSDK.brand.mainColor, PorterDuff.Mode.SRC_ATOP)
    }

    fun bind(item: MainProductModel?, fullScreen: Boolean) {
        if (!fullScreen) {
            // A row that is not full-screen takes two thirds of the screen width; for example,
            // 1080 px gives 712.8, which rounds to 713.
            val width = (itemView.resources.displayMetrics.widthPixels * .66F).roundToInt()
            itemView.layoutParams = itemView.layoutParams.also { it.width = width }
        } else {
            itemView.layoutParams = itemView.layoutParams.also { it.width = ViewGroup.LayoutParams.MATCH_PARENT }
        }


        title.text = item?.title
        price.text = item?.price
        subtitle.text = item?.subtitle

        image.imageUrl(item?.image)
        // The formatted tag falls back to "empty" when there is no item or id, while the raw id
        // under product_id_tag stays null in that case.
        addButton.tag = String.format(MoveAnimationView.tagFormat, item?.id ?: "empty")
        addButton.setTag(R.id.product_id_tag, item?.id)
        // Runs before the visibility check below, which reads the visibility that setupWith
        // leaves.
        favoriteButton.setupWith(item as? Product)
        itemView.tag = item
        // Combo products never show the favorite button
        favoriteButton.visibility = if (favoriteButton.visibility == View.VISIBLE && item !is ComboProduct) View.VISIBLE else View.GONE

    }

    fun refreshFavorite() {
        favoriteButton.refresh()
    }

}
