package com.syrato.ppssdk.models.cards

import com.stripe.android.model.CardBrand

/**
 * value is the server's integer code (CardTypeAdapter); brand gives the logo.
 */
enum class CardType(val value: Int, internal val brand: CardBrand = CardBrand.Unknown) {
    VISA(1, CardBrand.Visa),
    MASTER_CARD(2, CardBrand.MasterCard),
    AMERICAN_EXPRESS(3, CardBrand.AmericanExpress),
    DISCOVER(4, CardBrand.Discover),
    JCB(5, CardBrand.JCB),
    DINERS_CLUB(6, CardBrand.DinersClub),
    INTERAC(7),
    CARTE_BLANCHE(8),
    UNION_PAY(9, CardBrand.UnionPay),
    STORE_CARD(10),
    UNKOWN(0)
}

/**
 * A null or unknown type gives an empty string.
 */
fun CardType?.getCardName(): String = when (this) {
    CardType.VISA -> "Visa"
    CardType.MASTER_CARD -> "MasterCard"
    CardType.AMERICAN_EXPRESS -> "American Express"
    CardType.DISCOVER -> "Discover"
    CardType.JCB -> "JCB"
    CardType.DINERS_CLUB -> "Diners Club"
    CardType.INTERAC -> "Interac"
    CardType.CARTE_BLANCHE -> "Carte Blanche"
    CardType.UNION_PAY -> "UnionPay"
    CardType.STORE_CARD -> "Store Card"
    else -> ""
}
