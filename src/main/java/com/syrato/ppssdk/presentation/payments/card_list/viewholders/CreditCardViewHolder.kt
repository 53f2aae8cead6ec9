/*
 * Shows one saved card in a card list and sends taps on the row to the caller. The card may be
 * null: the texts then go blank, the logo becomes a transparent resource and the cover stays up.
 */
package com.syrato.ppssdk.presentation.payments.card_list.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.cards.CardModel

/**
 * A card row; cards that are not selected lie under the cover. The row shares its layout with
 * MainScreenCreditCardViewHolder.
 */
internal class CreditCardViewHolder(view: View, onCardClick: (CardModel) -> Unit) : RecyclerView.ViewHolder(view) {
    private val cardNumber: TextView = view.findViewById(R.id.card_type)
    private val cardLogo: ImageView = view.findViewById(R.id.card_image)
    private val defaultCard: TextView = view.findViewById(R.id.card_default)
    private val cardExpireDate: TextView = view.findViewById(R.id.card_expire_date)
    private val cover: View = view.findViewById(R.id.cover)

    init {
        // The bound card lives in itemView.tag, so the listener reports the card bound last.
        view.setOnClickListener { (itemView.tag as? CardModel)?.let(onCardClick) }
    }

    fun bind(card: CardModel?) {
        cardNumber.text = card?.last4
        cardExpireDate.text = card?.expireDate
        // setImageResource accepts a colour resource and draws it as a plain colour, so the
        // fallback shows as transparent instead of leaving a recycled row's logo in place.
        cardLogo.setImageResource(card?.logo ?: R.color.pps_sdk_transparent)
        defaultCard.text = card?.extra
        // Compares with true, so a null card counts as not selected and shows the cover.
        cover.isVisible = card?.selected != true
        itemView.tag = card
    }
}
