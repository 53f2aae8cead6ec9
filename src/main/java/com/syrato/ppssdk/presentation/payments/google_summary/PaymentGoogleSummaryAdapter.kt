/*
 * Feeds a RecyclerView a list of card models, showing Google Pay entries with the pay-with-Google
 * row and every other card with the credit card row. The view type is the layout resource id
 * itself, so getItemViewType, onCreateViewHolder and onBindViewHolder agree through that id
 * without separate constants.
 */
package com.syrato.ppssdk.presentation.payments.google_summary

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.cards.CardModel
import com.syrato.ppssdk.models.cards.GooglePayCard
import com.syrato.ppssdk.presentation.payments.card_list.viewholders.CreditCardViewHolder
import com.syrato.ppssdk.presentation.payments.card_list.viewholders.PayWithGoogleCardViewHolder

internal class PaymentGoogleSummaryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list redraws every row, because the old and new items are not compared.
     */
    var data: List<CardModel> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = data.size

    /**
     * A GooglePayCard at position 0 yields the pay-with-Google layout id, which onCreateViewHolder
     * then inflates directly.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data[position]) {
            is GooglePayCard -> R.layout.pps_sdk_row_pay_with_google
            else -> R.layout.pps_sdk_row_credit_card
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            R.layout.pps_sdk_row_pay_with_google -> {
                val view = inflater.inflate(
                    R.layout.pps_sdk_row_pay_with_google,
                    parent,
                    false,
                )
                PayWithGoogleCardViewHolder(view) {  }
            }
            else -> {
                val view = inflater.inflate(R.layout.pps_sdk_row_credit_card, parent, false)
                CreditCardViewHolder(view) { }
            }
        }
    }

    /**
     * The type checks choose which holder's bind runs for the card model at this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PayWithGoogleCardViewHolder) {
            holder.bind(data[position])
        }

        if (holder is CreditCardViewHolder) {
            holder.bind(data[position])
        }
    }
}
