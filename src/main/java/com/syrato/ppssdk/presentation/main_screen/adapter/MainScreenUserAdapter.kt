/*
 * Builds the signed-in user's panel: an info row, a section title, one row per saved card and an
 * add-card button last. When no user is logged in it shows no rows at all. The delete,
 * forgot-password and add-card callbacks are passed to the holders that expose those actions.
 */
package com.syrato.ppssdk.presentation.main_screen.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.cards.CardModel
import com.syrato.ppssdk.presentation.main_screen.view_holders.MainScreenCreditCardViewHolder
import com.syrato.ppssdk.presentation.main_screen.view_holders.MainScreenUserSectionViewHolder
import com.syrato.ppssdk.presentation.main_screen.view_holders.UserViewHolderViewHolder
import com.syrato.ppssdk.presentation.payments.card_list.viewholders.AddCardViewHolder

internal class MainScreenUserAdapter(
    private var onDeleteClick: () -> Unit = {},
    private var onForgotPasswordClick: () -> Unit = {},
    private var onAddCreditCardClick: () -> Unit = {}
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Plain field with no notify; a new name shows only when the info row is next bound.
    var username: String = ""

    var cards: List<CardModel> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // Three fixed rows plus the cards, e.g. 2 cards give 5 rows: positions 2 and 3 are cards and 4
    // is the add button.
    override fun getItemCount() = if (PPSSDK.userManager.isLoggedIn()) 3 + cards.size else 0

    override fun getItemViewType(position: Int) = when {
        position == 0 -> R.layout.pps_sdk_row_user_info
        position == 1 -> R.layout.pps_sdk_row_user_section_name
        // With no cards the count is 3, so position 2 becomes the add row.
        position == itemCount -1 -> R.layout.pps_sdk_row_credit_card_add
        else -> R.layout.pps_sdk_row_credit_card
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        with(LayoutInflater.from(parent.context)) {
            when (viewType) {
                R.layout.pps_sdk_row_user_info -> UserViewHolderViewHolder(inflate(viewType, parent, false), onForgotPasswordClick, onDeleteClick)
                R.layout.pps_sdk_row_credit_card_add -> AddCardViewHolder(inflate(R.layout.pps_sdk_row_credit_card_add, parent, false),onAddCreditCardClick)
                R.layout.pps_sdk_row_user_section_name -> MainScreenUserSectionViewHolder(inflate(viewType, parent, false))
                else -> MainScreenCreditCardViewHolder(inflate(R.layout.pps_sdk_row_credit_card, parent, false))
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MainScreenUserSectionViewHolder)
            // Only position 1 carries the section title.
            holder.bind(if(position == 1) "Credit Cards" else "")
        if (holder is UserViewHolderViewHolder)
            holder.bind(username)
        if (holder is MainScreenCreditCardViewHolder)
            // Card rows start at position 2, so subtracting 2 maps each one onto its index in
            // cards.
            holder.bind(cards[position - 2])
    }
}
