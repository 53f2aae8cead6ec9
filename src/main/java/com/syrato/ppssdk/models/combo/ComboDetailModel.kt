/*
 * Declares a parcelable combo item for detail display, with a settable favourite flag and its
 * tickets.
 */
package com.syrato.ppssdk.models.combo

import android.os.Parcelable

interface ComboDetailModel : Parcelable {
    val id: String
    var favored: Boolean
    val title: String
    val placeName: String
    val description: String?
    val required: Boolean
    val image: String?
    val tickets: List<ComboTicketModel>
}
