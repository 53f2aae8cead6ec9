/*
 * Holds a slot id and its start date string, read from the JSON key start_date, and passes them
 * between Android components as a Parcelable.
 */
package com.syrato.ppssdk.models.order

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

class DateTimeSlot (
    val id: String,
    @Json(name = "start_date") val startDate: String
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes id before startDate, and createFromParcel reads them back in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(startDate)
    }

    companion object CREATOR : Parcelable.Creator<DateTimeSlot> {
        override fun createFromParcel(parcel: Parcel): DateTimeSlot {
            return DateTimeSlot(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DateTimeSlot?> {
            return arrayOfNulls(size)
        }
    }
}
