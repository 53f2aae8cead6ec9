/*
 * Holds a cart's id, identifier and device number and passes them between Android components as a
 * Parcelable.
 */
package com.syrato.ppssdk.models.order

import android.os.Parcel
import android.os.Parcelable

data class CartMiniModel (
    val id: String,
    val identifier: String,
    val device: Int
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the reads in createFromParcel, which take the two strings and
     * then the int.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(identifier)
        parcel.writeInt(device)
    }

    companion object CREATOR : Parcelable.Creator<CartMiniModel> {
        override fun createFromParcel(parcel: Parcel): CartMiniModel {
            // Either string reading back null throws.
            return CartMiniModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<CartMiniModel?> {
            return arrayOfNulls(size)
        }
    }
}
