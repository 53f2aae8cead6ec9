/*
 * Shows one donation row in the cart list and forwards taps on its remove button to the callback
 * given at construction.
 */
package com.syrato.ppssdk.presentation.cart

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.cart.Donation
import com.syrato.ppssdk.utils.PriceHelper

class CartDonationViewHolder(
    view: View,
    onDonationRemove: () -> Unit
) : RecyclerView.ViewHolder(view) {
    private val _name: TextView
    private val _type: TextView
    private val _price: TextView

    init {
        _name = view.findViewById(R.id.ticket_name)
        _type = view.findViewById(R.id.ticket_type)
        _price = view.findViewById(R.id.ticket_price)
        // The callback takes no arguments, so the owner has to know which donation is being
        // removed.
        view.findViewById<View>(R.id.remove_btn).setOnClickListener {
            onDonationRemove()
        }
    }

    /**
     * A null donation clears the name and type, since the safe calls pass null to the text views.
     */
    fun bind(donation: Donation?) {
        _name.text = donation?.name
        _type.text = donation?.type
        _price.text = PriceHelper.formatPrice(donation?.finalAmount, false)
    }

}
