/*
 * Holds the add-card row of the card list, tinting its button_text label with the brand main color
 * once, when it is built.
 */
package com.syrato.ppssdk.presentation.payments.card_list.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R

internal class AddCardViewHolder(view: View, onAddCardClick: () -> Unit) : RecyclerView.ViewHolder(view) {

    private val button: TextView

    init {
        button = view.findViewById(R.id.button_text)
        val mainColor = PPSSDK.brand.mainColor
        button?.setTextColor(mainColor)
        // The listener is on the whole row view, so a tap anywhere in it calls onAddCardClick.
        view.setOnClickListener { onAddCardClick() }
    }
}
