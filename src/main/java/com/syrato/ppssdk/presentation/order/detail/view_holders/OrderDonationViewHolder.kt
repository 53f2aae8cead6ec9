/*
 * Fills a donation row with the donation's name, type and formatted final amount, using three text
 * views looked up once when the holder is created.
 */
package com.syrato.ppssdk.presentation.order.detail.view_holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.cart.Donation
import com.syrato.ppssdk.utils.PriceHelper

class OrderDonationViewHolder(root: View) : RecyclerView.ViewHolder(root) {
    private val title: TextView = root.findViewById(R.id.title)
    private val subTitle: TextView = root.findViewById(R.id.subtitle)
    private val price: TextView = root.findViewById(R.id.price)

    /**
     * A null donation sets null text on the title and subtitle and passes null to formatPrice.
     */
    fun bind(donation: Donation?) = with(donation) {
        title.text = this?.name
        subTitle.text = this?.type
        price.text = PriceHelper.formatPrice(this?.finalAmount, false)
    }
}
