/*
 * Fills one saved-card row from a nullable CardModel and stores the card as the row's tag; a null
 * card leaves the texts blank.
 */
package com.syrato.ppssdk.presentation.main_screen.view_holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.cards.CardModel

class MainScreenCreditCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val cardNumber: TextView = view.findViewById(R.id.card_type)
    private val cardLogo: ImageView = view.findViewById(R.id.card_image)
    private val defaultCard: TextView = view.findViewById(R.id.card_default)
    private val cardExpireDate: TextView = view.findViewById(R.id.card_expire_date)
    private val cover: View = view.findViewById(R.id.cover)


    fun bind(card: CardModel?) {

        cardNumber.text = card?.last4
        cardExpireDate.text = card?.expireDate

        // Falls back to the transparent colour resource when the card or its logo is null, so a
        // reused row never keeps the previous card's logo.
        cardLogo.setImageResource(card?.logo ?: R.color.pps_sdk_transparent)
        defaultCard.text = card?.extra
        cover.visibility = View.GONE


        itemView.tag = card

    }
}
