/*
 * Moshi adapter that stores each CardType as its integer value in JSON and rebuilds the enum from
 * that integer when reading.
 */
package com.syrato.ppssdk.utils.parse

import com.syrato.ppssdk.models.cards.CardType
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class CardTypeAdapter {
    @ToJson
    fun toJson(card: CardType): Int {
        return card.value
    }

    @FromJson
    fun fromJson(value: Int): CardType {
        // Codes 1 through 10 map to fixed card types; any other integer, such as 0 or 11, yields
        // CardType.UNKOWN instead of failing.
        return when(value) {
            1 -> CardType.VISA
            2 -> CardType.MASTER_CARD
            3 -> CardType.AMERICAN_EXPRESS
            4 -> CardType.DISCOVER
            5 -> CardType.JCB
            6 -> CardType.DINERS_CLUB
            7 -> CardType.INTERAC
            8 -> CardType.CARTE_BLANCHE
            9 -> CardType.UNION_PAY
            10 -> CardType.STORE_CARD
            /* UNKOWN */
            else -> CardType.UNKOWN
        }
    }
}
