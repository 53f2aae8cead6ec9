/*
 * Describes a discount offering, with Moshi field names for its JSON keys, and makes it
 * Parcelable; the parcel constructor reads the five strings in exactly the order writeToParcel
 * writes them, so both sides must change together.
 */
package com.syrato.ppssdk.models.cart

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class Offering(@Json(name = "discount_amount")val amount: String,
                    @Json(name = "offering_name") val name: String,
                    @Json(name = "discount_code_code") val discountCode: String?,
                    @Json(name = "product_package_name") val packageName: String?,
                    @Json(name = "product_package_id") val packageId: String?
) : Parcelable {
    /**
     * The amount and name are asserted non-null and throw if the parcel held null; the code and
     * package fields may be null and stay null.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(amount)
        parcel.writeString(name)
        parcel.writeString(discountCode)
        parcel.writeString(packageName)
        parcel.writeString(packageId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must be named CREATOR for Android to rebuild Offering from a Parcel; newArray only allocates
     * null slots.
     */
    companion object CREATOR : Parcelable.Creator<Offering> {
        override fun createFromParcel(parcel: Parcel): Offering {
            return Offering(parcel)
        }

        override fun newArray(size: Int): Array<Offering?> {
            return arrayOfNulls(size)
        }
    }
}
