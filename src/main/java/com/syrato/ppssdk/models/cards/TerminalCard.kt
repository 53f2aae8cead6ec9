/*
 * Represents a card identified by the holder's first name, last name and email, not by card
 * details. Through CardModel it gives an empty last4, extra and expiry, a transparent color
 * resource as logo, and the STRIPE confirmation type. It is Parcelable: writeToParcel writes the
 * three strings and then selected, and the Parcel constructor reads them back in the same order.
 */
package com.syrato.ppssdk.models.cards

import android.os.Parcel
import android.os.Parcelable
import com.syrato.ppssdk.R
import com.syrato.ppssdk.presentation.payments.confirmation.ConfirmationType

data class TerminalCard(
    val firstName: String,
    val lastName: String,
    val email: String,
    override var selected: Boolean = true
) : CardModel {

    override val last4: String
        get() = ""

    override val extra: String
        get() = ""

    override val type: ConfirmationType
        get() = ConfirmationType.STRIPE

    override val logo: Int
        get() = R.color.pps_sdk_transparent

    override val expireDate: String
        get() = ""


    /**
     * The read order must match writeToParcel, and selected is restored from 1 or 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
        parcel.readInt() != 0,
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(email)
        dest.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<TerminalCard> {

        override fun createFromParcel(source: Parcel): TerminalCard? {
            return TerminalCard(source)
        }

        override fun newArray(size: Int): Array<TerminalCard?> {
            return arrayOfNulls(size)
        }
    }
}
