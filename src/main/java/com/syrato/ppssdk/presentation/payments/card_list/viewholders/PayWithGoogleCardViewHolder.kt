/*
 * Binds the Google Pay row. Its only view state is the cover, driven by the card's selected flag,
 * and taps report the bound card through the tag.
 */
package com.syrato.ppssdk.presentation.payments.card_list.viewholders

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.cards.CardModel

/**
 * The Google Pay row; like a card row it lies under the cover unless selected.
 */
internal class PayWithGoogleCardViewHolder(view: View, onCardClick: (CardModel) -> Unit) : RecyclerView.ViewHolder(view) {
    private val cover: View = view.findViewById(R.id.cover)

    init {
        view.setOnClickListener { (itemView.tag as? CardModel)?.let(onCardClick) }
    }

    /**
     * Unlike the credit card row, this row takes a non-null card, so it always has a tag after its
     * first bind.
     */
    fun bind(card: CardModel) {
        cover.isVisible = !card.selected
        itemView.tag = card
    }
}
