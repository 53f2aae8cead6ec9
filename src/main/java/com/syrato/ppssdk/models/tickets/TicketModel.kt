package com.syrato.ppssdk.models.tickets

import android.os.Parcelable

/**
 * Quantity, availability and the selected date and date id change in place through setters, so
 * holders of one instance see each other's updates.
 */
interface TicketModel : Parcelable {
    fun getId(): String
    fun getName(): String
    fun getPrice(): String
    fun getType(): String
    fun getAvailable(): Int
    fun getQuantity(): Int
    fun setQuantity(qty: Int)
    fun setAvailable(qty: Int)
    fun getTimeSlots(): List<TimeSlotModel>
    fun addTimeSlot(date:String, id: String)
    fun setSelectedDateId(dtId: String)
    fun getSelectedDateId(): String
    fun setSelectedDate(dt: String)
    fun getSelectedDate(): String
}
