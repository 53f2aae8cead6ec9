package com.syrato.ppssdk.models.cards

import android.os.Parcelable
import com.syrato.ppssdk.presentation.payments.confirmation.ConfirmationType

/**
 * A card as the card lists and payment screens show it; type picks the payment path.
 */
interface CardModel : Parcelable {
    var selected: Boolean
    val last4: String
    val extra: String
    val type: ConfirmationType
    val logo: Int
    val expireDate: String
}
