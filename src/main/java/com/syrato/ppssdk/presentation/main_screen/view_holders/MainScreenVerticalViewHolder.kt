/*
 * Binds one product card in the main screen's lists. The constructor sets the brand colours and
 * the click and progress hooks once per holder. bind then sizes the card and fills it for each
 * item. bind stores the item in itemView.tag, and the click listener reads it back, so a tap
 * reports the item bound last. refreshFavorite lets the adapter update the favourite state without
 * a full rebind.
 */
package com.syrato.ppssdk.presentation.main_screen.view_holders

import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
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

internal class MainScreenVerticalViewHolder(view: View, onItemClick: (MainProductModel) -> Unit) : RecyclerView.ViewHolder(view) {
    private val title: TextView = view.findViewById(R.id.title)
    private val subtitle: TextView = view.findViewById(R.id.subtitle)
    private val image: ImageView = view.findViewById(R.id.image)
    private val price: TextView = view.findViewById(R.id.price)
    private val addButton: ImageView = view.findViewById(R.id.add_button)
    private val favoriteButton: FavoriteButton = view.findViewById(R.id.favorite_button)
    private val favoriteProgress: View = view.findViewById(R.id.fav_progress)

    init {
        view.setOnClickListener {
            (itemView.tag as? MainProductModel)?.apply {
                onItemClick(this)
            }
        }

        favoriteButton.normalColor = Color.WHITE
        price.setTextColor(PPSSDK.brand.mainColor)
        addButton.setColorFilter(PorterDuffColorFilter(PPSSDK.brand.mainColor, PorterDuff.Mode.SRC_ATOP))
        // GONE rather than INVISIBLE, so the spinner takes no space while idle.
        favoriteButton.showProgress = { isLoading ->
            favoriteProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
        }
    }

    fun bind(item: MainProductModel?, fullScreen: Boolean) {

        if (!fullScreen) {
            val screenWidth = itemView.resources.displayMetrics.widthPixels
            // A third of the screen, rounded: on a 1080 px wide screen, 356.4 becomes 356 px, so
            // about three cards fit across.
            val itemWidth = (screenWidth * 0.33f).roundToInt()
            val layoutParams = itemView.layoutParams
            layoutParams.width = itemWidth
            itemView.layoutParams = layoutParams
        } else {
            val layoutParams = itemView.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            itemView.layoutParams = layoutParams
            // Converts 6 dp to pixels with the system density; at density 3.0 this gives 18 px on
            // each side.
            val startPadding = (6f * Resources.getSystem().displayMetrics.density).toInt()
            val endPadding = (6f * Resources.getSystem().displayMetrics.density).toInt()
            itemView.setPadding(startPadding, itemView.paddingTop, endPadding, itemView.paddingBottom)
        }

        title.text = item?.title
        price.text = item?.price
        subtitle.text = item?.subtitle
        image.imageUrl(item?.image)

        // Falls back to "empty" when the item or its id is null, so the format always receives a
        // value.
        addButton.tag = String.format(MoveAnimationView.tagFormat, item?.id ?: "empty")
        addButton.setTag(R.id.product_id_tag, item?.id)

        // Items that are not a Product reach setupWith as null.
        favoriteButton.setupWith(item as? Product)
        itemView.tag = item

        // Only ever narrows visibility: combo products always end hidden, while other items keep
        // what the earlier setup left.
        favoriteButton.isVisible = favoriteButton.isVisible && (item is ComboProduct).not()
    }

    fun refreshFavorite() {
        favoriteButton.refresh()
    }
}
