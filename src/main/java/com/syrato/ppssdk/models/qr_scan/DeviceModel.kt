package com.syrato.ppssdk.models.qr_scan

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceModel(
    val id : Int,
    val application : Int,
    @Json(name = "external_id") val externalId: String
) : Parcelable {
    /**
     * Reads fields in the exact order writeToParcel writes them. externalId is never written as
     * null, so the !! holds for parcels from this class.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!
    ) {
    }

    /**
     * The write order must match the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(application)
        parcel.writeString(externalId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceModel> {
        override fun createFromParcel(parcel: Parcel): DeviceModel {
            return DeviceModel(parcel)
        }

        override fun newArray(size: Int): Array<DeviceModel?> {
            return arrayOfNulls(size)
        }
    }
}
