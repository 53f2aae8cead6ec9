/*
 * Carries one item id across Android parcels: writeToParcel writes only the id string, and CREATOR
 * reads it back in that same order.
 */
package com.syrato.ppssdk.models

import android.os.Parcel
import android.os.Parcelable

data class BuyItem(val id: String): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
    }

    companion object CREATOR: Parcelable.Creator<BuyItem> {
        /**
         * Throws if the parcel holds a null string in this slot.
         */
        override fun createFromParcel(source: Parcel): BuyItem = BuyItem(source.readString()!!)
        override fun newArray(size: Int): Array<BuyItem?> = arrayOfNulls(size)
    }
}
