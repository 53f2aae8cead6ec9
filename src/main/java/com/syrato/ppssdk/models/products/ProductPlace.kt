/*
 * Holds a place's external id, read from the JSON key external_id, and makes it Parcelable by
 * writing and reading that single string.
 */
package com.syrato.ppssdk.models.products

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

class ProductPlace @JvmOverloads constructor(
  @Json(name = "external_id")
  val externalId: String
) : Parcelable {
  override fun describeContents(): Int = 0
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(externalId)
  }

  companion object CREATOR : Parcelable.Creator<ProductPlace> {
    /**
     * Throws if the parcel yields a null string.
     */
    override fun createFromParcel(parcel: Parcel) = ProductPlace(parcel.readString()!!)
    override fun newArray(size: Int): Array<ProductPlace?> = arrayOfNulls(size)
  }
}
