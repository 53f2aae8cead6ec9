/*
 * Holds the Google Pay row of the card list, whose only behavior is calling onGooglePayClick on
 * any tap of the row.
 */
package com.syrato.ppssdk.presentation.payments.card_list.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class BuyWithGoogleButtonViewHolder(view: View, onGooglePayClick: () -> Unit) : RecyclerView.ViewHolder(view) {

    init {
        view.setOnClickListener { onGooglePayClick() }
    }
}
