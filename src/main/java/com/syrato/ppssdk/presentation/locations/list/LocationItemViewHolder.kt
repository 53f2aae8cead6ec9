/*
 * Shows a location's name in a recycled row and passes the row's current location to the click
 * callback.
 */
package com.syrato.ppssdk.presentation.locations.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.location.Location

/**
 * One location by name; the selected one (PPSSDK.selectedLocationId) shows in the brand colour.
 */
class LocationItemViewHolder(view: View, onItemClick: (Location) -> Unit) : RecyclerView.ViewHolder(view) {
    private val name: TextView = view.findViewById(R.id.name)

    init {
        // The listener is set once per holder and reads the location from the tag at tap time, so
        // after recycling it reports whichever location bind stored last; an untagged row ignores
        // taps.
        view.setOnClickListener { (itemView.tag as? Location)?.let(onItemClick) }
    }

    fun bind(location: Location) {
        itemView.tag = location
        name.text = location.name
        val selected = location.id == PPSSDK.selectedLocationId
        // isSelected drives any selected-state drawables on the row, kept in step with the text
        // colour chosen below.
        itemView.isSelected = selected
        name.setTextColor(if (selected) PPSSDK.brand.mainColor else PPSSDK.brand.textColor)
    }
}
