/*
 * Event holds one event's display data and can travel in a Parcel. Its quantity has no field of
 * its own: reads and writes go to PPSSDK.cartManager along with id and selectedTimeId.
 * writeToParcel and Creator must handle the same eight strings in the same order.
 */
package com.syrato.ppssdk.models.third_party

import android.os.Parcel
import android.os.Parcelable

import com.syrato.ppssdk.PPSSDK

/**
 * Holds a representation of an event.
 *
 */
data class Event(override val id: String = "",
                 override val date: String = "",
                 override val title: String = "",
                 override val subtitle: String = "",
                 override val image: String = "",
                 override val price: String = "",
                 override val description: String = "",
                 var selectedTimeId: String? = null
): EventModel {

  /**
   * Each read asks cartManager again, so the Event stores no count, and quantity is never written
   * to the parcel.
   */
  override var quantity: Int
    set(value) {
      PPSSDK.cartManager.updateItem(id, value, selectedTimeId)
    }
    get() = PPSSDK.cartManager.quantityFor(id, selectedTimeId)

  override fun describeContents() = 0

  /**
   * The write order must match the read order in Creator. selectedTimeId is last and is the only
   * field that may be null.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
    writeString(id)
    writeString(date)
    writeString(title)
    writeString(subtitle)
    writeString(image)
    writeString(price)
    writeString(description)
    writeString(selectedTimeId)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Event> = Creator()
  }

  class Creator : Parcelable.Creator<Event> {
    /**
     * The first seven reads use !!, so a null string in any of those slots throws
     * NullPointerException.
     */
    override fun createFromParcel(parcel: Parcel) = Event(
        id = parcel.readString()!!,
        date = parcel.readString()!!,
        title = parcel.readString()!!,
        subtitle = parcel.readString()!!,
        image = parcel.readString()!!,
        price = parcel.readString()!!,
        description = parcel.readString()!!,
        selectedTimeId = parcel.readString()
    )
    override fun newArray(size: Int) = arrayOfNulls<Event>(size)
  }
}
