/*
 * Parcelable time slot of display date, slot id and product id; isEmpty ignores the product id.
 */
package com.syrato.ppssdk.models.tickets

import kotlinx.android.parcel.Parcelize

@Parcelize
data class TimeSlotFromCart(
    override val displayDate: String,
    override val timeSlotId: String,
    override val productId: String
) : TimeSlotModel {

    fun isEmpty(): Boolean {
        return displayDate.isEmpty() && timeSlotId.isEmpty()
    }
}
