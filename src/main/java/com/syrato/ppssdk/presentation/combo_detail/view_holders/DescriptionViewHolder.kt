/*
 * Shows the combo's description text in a list row; binding a null item clears the text.
 */
package com.syrato.ppssdk.presentation.combo_detail.view_holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.combo.ComboDetailModel

class DescriptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val description: TextView = view.findViewById(R.id.pps_sdk_event_description)
    fun bind(item: ComboDetailModel?) {
        description.text = item?.description
    }
}
