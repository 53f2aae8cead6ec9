/*
 * Wraps an optional credit card from the JSON key credit_card and passes it between Android
 * components as a Parcelable, with a presence flag so a null card survives the round trip.
 */
package com.syrato.ppssdk.models.order

import android.os.Parcel
import android.os.Parcelable

import com.syrato.ppssdk.models.cards.CreditCard
import com.squareup.moshi.Json

data class CCTransaction (
    @Json(name = "credit_card") val creditCard: CreditCard?
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 and then the card, or only 0 when the card is null.
        creditCard?.let {
            parcel.writeInt(1)
            creditCard.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<CCTransaction> {
        override fun createFromParcel(parcel: Parcel): CCTransaction {
            return CCTransaction(
                if(parcel.readInt() != 0) CreditCard.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<CCTransaction?> {
            return arrayOfNulls(size)
        }
    }
}
