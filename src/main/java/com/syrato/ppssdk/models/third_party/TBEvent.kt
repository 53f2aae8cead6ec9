/*
 * TBEvent maps a third-party event from JSON onto ThirdPartyModel, using Moshi @Json names for the
 * snake_case date fields. The trdP getters are computed on each access. The date getters turn
 * second counts into Date values. writeToParcel writes the fields in a fixed order, with flags for
 * nullable times and the photo nested at the end. Creator reads them back in that same order.
 */
package com.syrato.ppssdk.models.third_party

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

import java.util.Date

/**
 * Representation of a third-party `Event` object.
 *
 */
data class TBEvent(private val id: String,
                   private val description: String,
                   private val name: String,
                   @Json(name = "end_date") private val endDate:String = "0",
                   @Json(name = "end_time") private val endTime: Long? = 0,
                   @Json(name = "start_date") private val startDate: String = "0",
                   @Json(name = "start_time") private val startTime: Long? = 0,
                   private val photo: TBPhoto): ThirdPartyModel {
  override val trdPId: String
    get() = this.id

  override val trdPTitle: String
    get() = this.name

  override val trdPEndDate: Date
    get() {
      // endDate is a numeric string of seconds and endTime adds more seconds, with null counted as
      // 0. For example, endDate "1000" with endTime 60 gives (1000 + 60) × 1000 = 1,060,000 ms. A
      // non-numeric endDate makes toLong throw NumberFormatException.
      val endDateMillis = this.endDate.toLong() * 1000
      val endTimeMillis = (this.endTime ?: 0) * 1000
      return Date(endDateMillis + endTimeMillis)
    }

  override val trdPStartDate: Date
    get() {
      // Same seconds-to-milliseconds arithmetic as trdPEndDate, using the start fields.
      val startDateMillis = this.startDate.toLong() * 1000
      val startTimeMillis = (this.startTime ?: 0) * 1000
      return Date(startDateMillis + startTimeMillis)
    }
  override val trdPImage: String
    get() = photo.url

  override val trdPDescription: String
    get() = this.description

  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.run {
      writeString(id)
      writeString(description)
      writeString(name)
      writeString(endDate)
      // A flag of 1 before the long marks a present value, and a lone 0 marks null. Creator reads
      // the long only when the flag is nonzero.
      if (endTime != null) {
        writeInt(1)
        writeLong(endTime)
      } else {
        writeInt(0)
      }
      writeString(startDate)
      if (startTime != null) {
        writeInt(1)
        writeLong(startTime)
      } else {
        writeInt(0)
      }
      // The photo is written last, and Creator reads it last with TBPhoto.CREATOR, so the two
      // orders must stay in step.
      photo.writeToParcel(this, 0)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<TBEvent> = Creator()
  }

  class Creator: Parcelable.Creator<TBEvent> {
    /**
     * The arguments are positional and follow writeToParcel's order.
     */
    override fun createFromParcel(source: Parcel) = TBEvent(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        if (source.readInt() != 0) source.readLong() else null,
        source.readString()!!,
        if (source.readInt() != 0) source.readLong() else null,
        photo = TBPhoto.CREATOR.createFromParcel(source)
    )
    override fun newArray(size: Int) = arrayOfNulls<TBEvent>(size)
  }
}
