/*
 * Wraps a variant category name and writes it to a Parcel as a single string, the layout
 * ProductVariant reads inline through its Parcel constructor.
 */
package com.syrato.ppssdk.models.products

import android.os.Parcel
import android.os.Parcelable

data class ProductVariantCategory(val name: String) : Parcelable {
    /**
     * A null string read from the Parcel throws a NullPointerException.
     */
    constructor(parcel: Parcel) : this(
          parcel.readString() !!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ProductVariantCategory> {
        override fun createFromParcel(parcel: Parcel): ProductVariantCategory {
            return ProductVariantCategory(parcel)
        }

        override fun newArray(size: Int): Array<ProductVariantCategory?> {
            return arrayOfNulls(size)
        }
    }
}
