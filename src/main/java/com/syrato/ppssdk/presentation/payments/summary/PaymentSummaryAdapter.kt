/*
 * Displays card models in a RecyclerView, using one of two row layouts for each item.
 * getItemViewType returns a layout resource id as the view type, and onCreateViewHolder compares
 * it to build either a Google Pay holder or a credit card holder. onBindViewHolder casts the
 * holder back to its type and binds the item at that position.
 */
package com.syrato.ppssdk.presentation.payments.summary

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.cards.CardModel
import com.syrato.ppssdk.models.cards.GooglePayCard
import com.syrato.ppssdk.presentation.payments.card_list.viewholders.CreditCardViewHolder
import com.syrato.ppssdk.presentation.payments.card_list.viewholders.PayWithGoogleCardViewHolder

class PaymentSummaryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: List<CardModel> = listOf()
        set(value) {
            field = value
            // Every assignment redraws all rows, because the adapter does no diffing between the
            // old list and the new one.
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * A GooglePayCard gets the Google Pay row, and every other CardModel gets the credit card row.
     */
    override fun getItemViewType(position: Int): Int =
        if (data[position] is GooglePayCard) {
            R.layout.pps_sdk_row_pay_with_google
        } else {
            R.layout.pps_sdk_row_credit_card
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == R.layout.pps_sdk_row_pay_with_google) {
            val view = inflater.inflate(R.layout.pps_sdk_row_pay_with_google, parent, false)
            // The click callbacks are empty, so tapping a row does nothing on this screen.
            PayWithGoogleCardViewHolder(view) { }
        } else {
            val view = inflater.inflate(R.layout.pps_sdk_row_credit_card, parent, false)
            return CreditCardViewHolder(view) { }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? PayWithGoogleCardViewHolder)?.let {
            it.bind(data[position])
        }
        (holder as? CreditCardViewHolder)?.let {
            it.bind(data[position])
        }
    }

}
