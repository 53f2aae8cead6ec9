/*
 * Carries the show_donation flag and can pass through an Android Parcel, where it is stored as a
 * single int.
 */
package com.syrato.ppssdk.models.config

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class DisplayDetail(@Json(name = "show_donation") val showDonation: Boolean) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes 1 for true and 0 for false, and createFromParcel reads any nonzero int back as
        // true, so both sides must keep this one-int layout.
        dest.writeInt(if (showDonation) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DisplayDetail> = object : Parcelable.Creator<DisplayDetail> {
            override fun createFromParcel(source: Parcel): DisplayDetail {
                return DisplayDetail(source.readInt() != 0)
            }

            override fun newArray(size: Int): Array<DisplayDetail?> {
                return arrayOfNulls<DisplayDetail>(size)
            }
        }
    }
}
