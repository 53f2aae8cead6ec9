/*
 * Shows one item's name and optional price, styled by whether the row is selected. The adapter
 * creates it with its click callback and calls bind on every refresh, including after
 * selectedPosition changes. A tap reports the holder's adapter position to the callback, which the
 * picker turns into a scroll to that row.
 */
package com.syrato.ppssdk.views.picker

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R

class PickerViewHolder(view: View, val onItemClick: (Int) -> Unit) : RecyclerView.ViewHolder(view) {
    private val name: TextView = view.findViewById(R.id.name)
    private val price: TextView = view.findViewById(R.id.price)

    init {
        // adapterPosition is read when the tap happens, so it reflects where the row sits at that
        // moment.
        itemView.setOnClickListener { onItemClick(adapterPosition) }
    }

    fun bind(item: PickerListItem?, isSelected: Boolean) {
        name.text = item?.name
        price.text = item?.priceValue

        // A null item or a blank price hides the price view with GONE, so it takes no space.
        prepareViews(isSelected, !(item?.priceValue.isNullOrBlank()))
    }

    /**
     * Every call sets both views' colour and font, so a recycled holder never keeps an earlier
     * row's style.
     */
    private fun prepareViews(isSelected: Boolean, hasPrice: Boolean) {
        price.visibility = if (hasPrice) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Selected rows use the brand main colour and bold font; the others use grey and the
        // regular font.
        if (isSelected) {
            name.setTextColor(PPSSDK.brand.mainColor)
            name.typeface = ResourcesCompat.getFont(name.context, R.font.pps_sdk_lato_bold)

            price.setTextColor(PPSSDK.brand.mainColor)
            price.typeface = ResourcesCompat.getFont(price.context, R.font.pps_sdk_lato_bold)
        } else {
            name.setTextColor(ContextCompat.getColor(name.context, R.color.pps_sdk_grey_148))
            name.typeface = ResourcesCompat.getFont(name.context, R.font.pps_sdk_lato)

            price.setTextColor(ContextCompat.getColor(price.context, R.color.pps_sdk_grey_148))
            price.typeface = ResourcesCompat.getFont(price.context, R.font.pps_sdk_lato)
        }
    }
}
