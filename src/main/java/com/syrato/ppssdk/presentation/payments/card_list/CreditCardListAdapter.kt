/*
 * Shows the card list as a single progress row until data is set, then one row per card plus a
 * trailing pay row. Each row's view type is its layout id, and onCreateViewHolder maps that id to
 * a holder wired to the matching click callback. Card and Google Pay rows are bound to their
 * CardModel, while the progress and pay rows are bound to nothing.
 */
package com.syrato.ppssdk.presentation.payments.card_list

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.cards.CardModel
import com.syrato.ppssdk.models.cards.GooglePayCard
import com.syrato.ppssdk.presentation.payments.card_list.viewholders.BuyWithGoogleButtonViewHolder
import com.syrato.ppssdk.presentation.payments.card_list.viewholders.CreditCardViewHolder
import com.syrato.ppssdk.presentation.payments.card_list.viewholders.EmptyViewHolder
import com.syrato.ppssdk.presentation.payments.card_list.viewholders.PayWithCardViewHolder
import com.syrato.ppssdk.presentation.payments.card_list.viewholders.PayWithGoogleCardViewHolder

internal class CreditCardListAdapter(var onCardClick: (card: CardModel) -> Unit,
                                     var onPayWithCardClick: () -> Unit,
                                     var onPayWithGoogleClick: () -> Unit):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning data turns the progress row off, and the showProgress setter then refreshes the
     * whole list.
     */
    var data: List<CardModel> = emptyList()
        set(value) {
           field = value
            showProgress = false
        }

    /**
     * Every assignment, even of the same value, calls notifyDataSetChanged.
     */
    var showProgress: Boolean = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * For example, with two cards and no progress the count is 3: positions 0 and 1 are cards and
     * position 2 is the pay row.
     */
    override fun getItemCount(): Int = if (!showProgress) 1 + data.size else 1

    /**
     * The progress and last-row checks come first, so data is only indexed at positions below
     * data.size.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            showProgress && position == 0 -> R.layout.pps_sdk_row_credit_card_progress
            position == itemCount - 1 -> R.layout.pps_sdk_row_credit_card_pay
            data[position] is GooglePayCard -> R.layout.pps_sdk_row_pay_with_google
            else -> R.layout.pps_sdk_row_credit_card
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.pps_sdk_row_credit_card_progress -> {
                val view = inflater.inflate(R.layout.pps_sdk_row_credit_card_progress, parent,false)
                EmptyViewHolder(view)
            }
            R.layout.pps_sdk_row_pay_with_google -> {
                val view = inflater.inflate(R.layout.pps_sdk_row_pay_with_google, parent,false)
                PayWithGoogleCardViewHolder(view, onCardClick)
            }
            R.layout.pps_sdk_row_credit_card_pay -> {
                val view = inflater.inflate(R.layout.pps_sdk_row_credit_card_pay, parent,false)
                PayWithCardViewHolder(view, onPayWithCardClick)
            }
            R.layout.buy_with_googlepay_button -> {
                val view = inflater.inflate(R.layout.buy_with_googlepay_button, parent,false)
                BuyWithGoogleButtonViewHolder(view, onPayWithGoogleClick)
            }
            else -> {
                val view = inflater.inflate(R.layout.pps_sdk_row_credit_card, parent,false)
                CreditCardViewHolder(view, onCardClick)
            }
        }
    }

    /**
     * The card holder uses getOrNull and so accepts a position past the end of data, while the
     * Google Pay holder indexes data directly and needs a valid position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? CreditCardViewHolder)?.bind(data.getOrNull(position))
        (holder as? PayWithGoogleCardViewHolder)?.bind(data[position])
    }
}
