/*
 * TBPhoto wraps one image url and parcels it as a single string.
 */
package com.syrato.ppssdk.models.third_party

import android.os.Parcel
import android.os.Parcelable

/**
 * Photo representation inside a [TBEvent] object.
 *
 * @property url [String]
 */
data class TBPhoto(val url: String): Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(url)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TBPhoto> = Creator()
  }

  class Creator: Parcelable.Creator<TBPhoto> {
    /**
     * !! throws if the parcel holds a null string.
     */
    override fun createFromParcel(source: Parcel) = TBPhoto(source.readString()!!)
    override fun newArray(size: Int) = arrayOfNulls<TBPhoto>(size)
  }
}
