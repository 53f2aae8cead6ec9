package com.syrato.ppssdk.models.cards

import com.stripe.android.model.Card
import com.syrato.ppssdk.presentation.payments.confirmation.ConfirmationType
import kotlinx.android.parcel.Parcelize
import java.util.Locale

/**
 * A card just entered; Stripe turns card into a token at confirmation. Names and e-mail are for
 * guests.
 */
@Parcelize
data class StripeCardHolder(
    val card: Card,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    override var selected: Boolean = true
) : CardModel {

    override val last4: String
        get() = card.last4 ?: ""

    override val extra: String
        get() = ""

    override val type: ConfirmationType
        get() = ConfirmationType.STRIPE

    override val logo: Int
        get() = card.brand.icon

    override val expireDate: String
        get() = String.format(Locale.US, "%02d/%02d", card.expMonth ?: 0, (card.expYear ?: 0) % 100)
}
