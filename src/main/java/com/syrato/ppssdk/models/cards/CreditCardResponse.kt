package com.syrato.ppssdk.models.cards

/**
 * The saved cards; Moshi reads them as CreditCard, the one parsable CardModel.
 */
data class CreditCardResponse(val results: List<CreditCard>)
