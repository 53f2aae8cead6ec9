/*
 * Carries the cart's update and expiration timestamps as strings, decoded from JSON by the
 * generated Moshi adapter and flattened into a Parcel for Android.
 */
package com.syrato.ppssdk.models.cart

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Makes Moshi use RefreshCartResponseModelJsonAdapter, which requires both keys.
 */
@JsonClass(generateAdapter = true)
class RefreshCartResponseModel(
        @Json(name = "updated_at") val updatedAt: String,
        @Json(name = "expiration_date") var expirationDate: String

) : Parcelable {
  /**
   * Reads the strings in the order writeToParcel writes them; swapping either side would swap the
   * two dates.
   */
  private constructor(parcel: Parcel) : this(
    parcel.readString()!!,
    parcel.readString()!!
  ) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(updatedAt)
    parcel.writeString(expirationDate)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<RefreshCartResponseModel> {
    override fun createFromParcel(parcel: Parcel): RefreshCartResponseModel {
      return RefreshCartResponseModel(parcel)
    }

    override fun newArray(size: Int): Array<RefreshCartResponseModel?> {
      return arrayOfNulls(size)
    }
  }
}
