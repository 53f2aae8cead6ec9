/*
 * Parcelable time-slot contract made of display date, slot id and product id.
 */
package com.syrato.ppssdk.models.tickets

import android.os.Parcelable

interface TimeSlotModel : Parcelable {
    val displayDate: String
    val timeSlotId: String
    val productId: String
}
