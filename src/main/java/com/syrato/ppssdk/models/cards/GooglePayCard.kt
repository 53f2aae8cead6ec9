package com.syrato.ppssdk.models.cards

import com.syrato.ppssdk.R
import com.syrato.ppssdk.presentation.payments.confirmation.ConfirmationType
import kotlinx.android.parcel.Parcelize

/**
 * Google Pay as a card; tokenId is the payment token, empty for the list row.
 */
@Parcelize
data class GooglePayCard(
    val tokenId: String,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    override var selected: Boolean = false
) : CardModel {

    override val last4: String
        get() = ""

    override val extra: String
        get() = ""

    override val type: ConfirmationType
        get() = ConfirmationType.GOOGLE_PAY

    override val logo: Int
        get() = R.color.pps_sdk_transparent

    override val expireDate: String
        get() = ""
}
