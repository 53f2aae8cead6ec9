package com.syrato.ppssdk.models.third_party

import android.os.Parcelable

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
