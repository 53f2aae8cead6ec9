/*
 * Wraps an event's external id, read from the JSON key external_id, and parcels it as a single
 * string. createFromParcel reads back exactly what writeToParcel writes.
 */
package com.syrato.ppssdk.models.products

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

@SuppressLint("ParcelCreator")
class ProductEvent(
    @Json(name = "external_id")
    val externalId: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(externalId)
    }

    companion object CREATOR : Parcelable.Creator<ProductEvent> {
        /**
         * The !! throws if the parcel holds a null string here.
         */
        override fun createFromParcel(parcel: Parcel): ProductEvent {
            val externalId = parcel.readString()!!
            return ProductEvent(externalId)
        }

        override fun newArray(size: Int): Array<ProductEvent?> {
            return arrayOfNulls(size)
        }
    }

}
