package com.syrato.ppssdk.models.third_party

import android.os.Parcelable

import com.syrato.ppssdk.models.tickets.TicketModel

/**
 * A [DetailModel] is a interface with a set of methods to provide information
 * about third-party content in order to display it in the correct way to the user.
 *
 */
interface DetailModel: Parcelable {

  /**
   * The id of this Event.
   *
   * @return `String` to access the id
   */
  val id: String

  /**
   * The title of this Event.
   *
   * @return `String` with the title
   */
  val title: String

  /**
   * Determines if this third-party content has been favored by the user before.
   *
   * @return `Boolean` value stating if this content is favored by the user.
   */
  var favored:  Boolean

  /**
   * Content's description goes here.
   *
   * @return `String` to access the description
   */
  val description: String?

  /**
   * Access to the image specific for this detail.
   *
   * @return `String` to access the image url
   */
  val image: String?

  /**
   * The name of the place.
   *
   * @return `String` referencing the location.
   */
  val placeName: String

  /**
   * The tickets attached to this event.
   *
   * @return `List<TicketModel>` with all the tickets.
   */
  val tickets: List<TicketModel>

  /**
   * The required flag of this third-party content.
   *
   * @return `Boolean` to access the required flag.
   */
  val required: Boolean
}
