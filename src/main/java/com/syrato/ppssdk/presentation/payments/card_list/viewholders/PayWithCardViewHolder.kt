/*
 * Holds the pay-with-card row of the card list, tinting its label with the brand main color and
 * forwarding taps to a callback.
 */
package com.syrato.ppssdk.presentation.payments.card_list.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R

internal class PayWithCardViewHolder(view: View, onPayCardClick: () -> Unit) : RecyclerView.ViewHolder(view) {

    private val button: TextView

    init {
        button = view.findViewById(R.id.button_text)
        // Replaces whatever text the layout gives button_text with the localized
        // pay-with-credit-card string.
        button.text = view.resources.getString(R.string.pps_sdk_Pay_with_Credit_Card)
        val mainColor = PPSSDK.brand.mainColor
        button?.setTextColor(mainColor)
        // A tap anywhere on the row, not just the label, calls onPayCardClick.
        view.setOnClickListener { onPayCardClick() }
    }
}
