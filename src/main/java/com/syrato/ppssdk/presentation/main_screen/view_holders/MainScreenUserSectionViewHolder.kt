/*
 * Shows a plain text heading row; bind sets the given string as its title.
 */
package com.syrato.ppssdk.presentation.main_screen.view_holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R

class MainScreenUserSectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val title: TextView = view.findViewById(R.id.title)

    fun bind(text: String) {
        title.text = text
    }
}
