/*
 * Parcelable ticket contract: fixed id, name, price, type and time slots; mutable availability,
 * quantity, selected slot id and selected date.
 */
package com.syrato.ppssdk.models.tickets

import android.os.Parcelable

interface TicketModel : Parcelable {
    val id: String
    val name: String
    val price: String
    val type: String
    var available: Int
    var quantity: Int
    val timeSlots: List<TimeSlotModel>
    fun addTimeSlot(date:String, id: String)
    var selectedDateId: String?
    var selectedDate: String?
}
