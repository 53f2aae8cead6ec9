/*
 * Holds the description text view of a detail row and fills it from a DetailModel.
 */
package com.syrato.ppssdk.presentation.product_detail.view_holders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.third_party.DetailModel

class DescriptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val description : TextView = view.findViewById(R.id.pps_sdk_event_description)

    fun bind(item : DetailModel?) {
        // A null item sets null text, which leaves the view empty.
        description.text = item?.description
    }
}
