/*
 * Models a location with an id, an external id and optional custom details, with Moshi mapping the
 * snake_case JSON keys, and makes it Parcelable. The getters turn missing detail fields into empty
 * strings, and the display helpers join address and city parts while skipping blank ones.
 * writeToParcel and Creator.createFromParcel must keep the same layout: two strings, a presence
 * int, then the detail's own layout.
 */
package com.syrato.ppssdk.models.location

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.Json

data class Location(
    val id: String,
    @Json(name = "external_id")
    val externalId: String,
    @Json(name = "custom_details")
    val detail: LocationDetail?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(externalId)

        // presence flag for the optional detail
        if (detail != null) {
            // Any nonzero int read back in createFromParcel counts as present, so the detail's
            // data must follow this flag directly.
            parcel.writeInt(1)
            detail.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    private val address: String
        get() {
            return detail?.address ?: ""
        }

    private val address2: String
        get() {
            return detail?.address2 ?: ""
        }

    private val city: String
        get() {
            return detail?.city ?: ""
        }

    private val state: String
        get() {
            return detail?.state ?: ""
        }


    val name: String
        get() {
            return detail?.name ?: ""
        }

    val website: String
        get() {
            return detail?.website ?: ""
        }

    val mail: String
        get() {
            return detail?.mail ?: ""
        }

    val phoneNumber: String
        get() {
            return detail?.phoneNumber ?: ""
        }

    val zipCode: String
    get() {
        return detail?.zipCode ?: ""
    }

    override fun describeContents(): Int {
        return 0
    }

    fun getCoordinate(): LatLng? {
        // Both coordinates must be present; a point is never built from only one of them.
        return if (detail?.lat != null && detail.lng != null) {
            LatLng(detail.lat, detail.lng)
        } else null
    }

    fun getDisplayAddress(): String {
        // Example: address "1 Main St" with a blank address2 gives "1 Main St"; if both are blank,
        // address2 is returned even when it is only whitespace.
        return if (address.isNotBlank() && address2.isNotBlank()) {
            "$address, $address2"
        } else if (address.isNotBlank()) {
            address
        } else {
            address2
        }
    }
    fun getDisplayCityWithState():String{
        // Example: city "Austin" and state "TX" give "Austin, TX"; city "Austin" with a blank
        // state gives just "Austin".
        return if (city.isNotBlank() && state.isNotBlank()) {
            "$city, $state"
        } else if (city.isNotBlank()) {
            city
        } else {
            state
        }
    }

    class Creator : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            // Reads in the same order writeToParcel wrote; the non-null assertions hold because id
            // and externalId are non-null types and so were written as non-null strings.
            return Location(
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) LocationDetail.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Location> = Creator()
    }
}
