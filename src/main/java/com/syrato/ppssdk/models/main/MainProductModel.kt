/*
 * Common contract for product entries: read-only display fields plus a mutable quantity and
 * favored state, all Parcelable.
 */
package com.syrato.ppssdk.models.main

import android.os.Parcelable

interface MainProductModel : Parcelable {
    val id: String
    val title: String
    val image: String?
    val price: String
    val date: String
    val description: String?
    val hasTickets: Boolean
    val singleTicket: Boolean
    val singleTicketId: String
    val subtitle: String
    var quantity: Int
    var favored: Boolean
}
