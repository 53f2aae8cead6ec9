/*
 * Header row for the friends list that shows the string passed to bind.
 */
package com.melrorel.adapters.friends

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melrorel.nationalparks.R

class FriendListHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val headerName: AppCompatTextView = itemView.findViewById(R.id.header)

    fun bind(str: String) {
        headerName.text = str
    }
}
