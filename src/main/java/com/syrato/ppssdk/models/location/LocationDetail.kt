/*
 * Holds a location's custom details, nine strings each marked @NullableString plus optional
 * latitude and longitude, and serializes them to a Parcel. writeToParcel writes the nine strings
 * in declaration order, then writes each coordinate as a presence int, followed by the double only
 * when it is present. Creator reads back in exactly that order, so reordering or adding a field
 * means changing both methods together. The strings are non-null types, and createFromParcel
 * asserts this with !! as it reads each one.
 */
package com.syrato.ppssdk.models.location

import android.os.Parcel
import android.os.Parcelable
import com.syrato.ppssdk.utils.parse.NullableString
import com.squareup.moshi.Json

data class LocationDetail(
    @NullableString
    val name: String,
    @NullableString
    val address: String,
    @NullableString
    val address2: String,
    @NullableString
    @Json(name = "zip_code") val zipCode: String,
    @NullableString
    val city:String,
    @NullableString
    val state: String,
    @NullableString
    val website: String,
    @NullableString
    val mail: String,
    @NullableString
    @Json(name = "phone") val phoneNumber: String,
    val lat: Double?,
    val lng: Double?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The flags argument is ignored, so the layout is the same in every case.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(address2)
        parcel.writeString(zipCode)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(website)
        parcel.writeString(mail)
        parcel.writeString(phoneNumber)

        // each optional coordinate is preceded by a presence flag
        if (lat != null) {
            parcel.writeInt(1)
            parcel.writeDouble(lat)
        } else {
            parcel.writeInt(0)
        }

        if (lng != null) {
            parcel.writeInt(1)
            parcel.writeDouble(lng)
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<LocationDetail> {
        override fun createFromParcel(parcel: Parcel): LocationDetail {
            // Argument order must match both the constructor and writeToParcel: name, address,
            // address2, zipCode, city, state, website, mail, phoneNumber, lat, lng.
            return LocationDetail(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null)
        }

        /**
         * Called by the Parcel framework to allocate typed arrays; every entry starts as null.
         */
        override fun newArray(size: Int): Array<LocationDetail?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocationDetail> = Creator()
    }
}
