@file:JvmName("EventModelKt")

package com.syrato.ppssdk.models.third_party

import android.os.Parcelable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A representation of an event.
 *
 */
interface EventModel: Parcelable {
  // The Id of this event.
  val id: String

  // A `String` with the date and time where this event will take
  // place in the "yyyy/MM/dd HH:mm" format.
  val date: String

  // The title of this event as will be displayed to the user.
  val title: String

  // The subtitle of the event.
  val subtitle: String

  // The representative image of the event.
  val image: String

  // The price that this event has.
  val price: String

  // The description of this event.
  val description: String

  // The number of items on the cart.
  var quantity: Int
}

/**
 * Access to a calendar key which is a string token of the [date] of the event.
 *
 * @receiver [EventModel]
 * @return [String]
 */
val EventModel.calendarKey: String
  get() {
    val utcTimeZone = TimeZone.getTimeZone("UTC")

    var dateTime: Date? = null

    try {
      val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US)
      formatter.timeZone = utcTimeZone
      dateTime = formatter.parse(this.date)
    } catch (e: Exception) {
      e.printStackTrace()
    }

    // Unparsable dates give an empty key instead of throwing.
    return if (dateTime != null) {
      val receivedFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

      // The UTC instant is formatted in the device zone, so the day can shift: "2020/01/01 02:00"
      // gives "2019-12-31" at UTC-5.
      receivedFormat.timeZone = TimeZone.getDefault()
      receivedFormat.format(dateTime)
    } else ""
  }

/**
 * Access to a month key which is a string token of the [date] of the event.
 *
 * @receiver [EventModel]
 * @return [String]
 */
val EventModel.monthKey: String
  get() {
    val utcTimeZone = TimeZone.getTimeZone("UTC")

    var dateTime: Date? = null

    try {
      val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US)
      formatter.timeZone = utcTimeZone
      dateTime = formatter.parse(this.date)
    } catch (e: Exception) {
      e.printStackTrace()
    }

    return if (dateTime != null) {
      val receivedFormat = SimpleDateFormat("yyyy-MM", Locale.US)

      // The same shift can move an event into the previous month.
      receivedFormat.timeZone = TimeZone.getDefault()
      receivedFormat.format(dateTime)
    } else ""
  }
