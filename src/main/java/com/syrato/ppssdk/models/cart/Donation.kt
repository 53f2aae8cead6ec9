/*
 * Holds a donation amount as text and makes it Parcelable by writing and reading that one string,
 * deriving fixed labels and an emptiness check from it.
 */
package com.syrato.ppssdk.models.cart

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Donation(@Json(name = "final_amount")val finalAmount: String) : Parcelable {
    /**
     * Asserts non-null, so a parcel holding a null string throws here.
     */
    private constructor(parcel: Parcel) : this(parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(finalAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Donation> {
        override fun createFromParcel(parcel: Parcel): Donation {
            return Donation(parcel)
        }

        override fun newArray(size: Int): Array<Donation?> {
            return arrayOfNulls(size)
        }
    }

    val name: String
    get() = "User Donation"

    val type: String
    get() = "Donations Type Ticket"

    /**
     * Unparseable text maps to -1 and counts as empty; "0" and "abc" are empty, "5.50" is not.
     */
    val isEmpty: Boolean
    get() = finalAmount.isBlank() || (finalAmount.toFloatOrNull() ?: -1f) <= 0f
}
