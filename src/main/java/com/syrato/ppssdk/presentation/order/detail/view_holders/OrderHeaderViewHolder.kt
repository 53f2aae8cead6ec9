/*
 * Shows a section header row by writing the given name into a single text view found once at
 * creation.
 */
package com.syrato.ppssdk.presentation.order.detail.view_holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R

class OrderHeaderViewHolder(root: View) : RecyclerView.ViewHolder(root) {
    private val header: TextView = root.findViewById(R.id.header)

    fun bind(name: String) {
        header.text = name
    }
}
