/*
 * Models a purchasable product variant as a ticket, with its price, category, quantity and time
 * slots taken from the cart. On creation the slot list is loaded from the cart manager, and the
 * exposed timeSlots view shares that list, so slots added through addTimeSlot appear there.
 * Instances travel through Android Parcels, and the Parcel constructor must read fields in exactly
 * the order writeToParcel writes them.
 */
package com.syrato.ppssdk.models.products

import android.os.Parcel
import android.os.Parcelable
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.tickets.TicketModel
import com.syrato.ppssdk.models.tickets.TimeSlotFromCart
import com.syrato.ppssdk.models.tickets.TimeSlotModel
import com.syrato.ppssdk.utils.PriceHelper
import com.squareup.moshi.Json

data class ProductVariant(
      override val id: String,
      override val name: String,
      @Json(name = "price_netto") val priceNetto: String,
      @Json(name = "expiry_date") val expireDate: String?,
      val category: ProductVariantCategory,
      override var quantity: Int = 0,
      override var selectedDateId: String? = null,
      private var availableSlots: Int? = null,
      private var _timeSlots: MutableList<TimeSlotFromCart>?
) : Parcelable, TicketModel {

    override var selectedDate: String? = null

    // Time slots are always taken from the cart, replacing the value passed in
    init {
        this._timeSlots = PPSSDK.cartManager.getTimeSlotsFor(
            id
        ).toMutableList()
    }

    /**
     * This must stay below the init block. It runs after init, so it captures the list loaded from
     * the cart, and later additions show through it.
     */
    override val timeSlots: List<TimeSlotModel> = _timeSlots ?: arrayListOf()
    /**
     * When no availability count is set, this reads as -1.
     */
    override var available: Int
        get() = availableSlots ?: -1
        set(value) {
            availableSlots = value
        }
    override val price: String
        get() = PriceHelper.formatPrice(priceNetto, false)
    override val type: String
        get() = "Ticket Type: ${category.name}"

    override fun addTimeSlot(date: String, id: String) {
        val slot = TimeSlotFromCart(date, id, this.id)
        if (_timeSlots == null) {
            _timeSlots = mutableListOf()
        }

        // The contains check keeps the same slot from being added twice.
        if (_timeSlots?.contains(slot) == false) {
            _timeSlots?.add(slot)
        }
    }

    /**
     * Fields are read in write order. A nullable int or list is preceded by a 1/0 presence flag,
     * so a two-slot list reads as 1, 2, then two parcelables, and a lone 0 yields null.
     */
    constructor(parcel: Parcel) : this(
          parcel.readString() !!,
          parcel.readString() !!,
          parcel.readString() !!,
          parcel.readString(),
          ProductVariantCategory(parcel),
          parcel.readInt(),
          parcel.readString(),
          if (parcel.readInt() != 0) parcel.readInt() else null,
          parcel.readInt().let {
              val slots = mutableListOf<TimeSlotFromCart>()
              when (it) {
                  0    -> null
                  else -> {
                      repeat(parcel.readInt()) { _ ->
                          slots.add(parcel.readParcelable(TimeSlotFromCart::class.java.classLoader)!!)
                      }
                      return@let slots
                  }
              }
          }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(priceNetto)
        parcel.writeString(expireDate)
        // The category writes its name inline here, and the Parcel constructor reads it back with
        // ProductVariantCategory(parcel) at the same position.
        category.writeToParcel(parcel, 0)
        parcel.writeInt(quantity)
        parcel.writeString(selectedDateId)
        // For example, 5 is written as 1 then 5, and null is written as a single 0.
        availableSlots?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        _timeSlots?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { ts ->
                parcel.writeParcelable(ts, 0)
            }
        } ?: parcel.writeInt(0)

    }

    override fun describeContents() = 0

    /**
     * Only id, name, priceNetto, expireDate and category are compared, so variants that differ
     * only in quantity, selected date or slots are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ProductVariant
        if (id != other.id) return false
        if (name != other.name) return false
        if (priceNetto != other.priceNetto) return false
        if (expireDate != other.expireDate) return false

        return category == other.category
    }

    /**
     * This combines the same five fields as equals with the multiplier 31, and a null expiry
     * contributes 0, which keeps the hash consistent with equals.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + priceNetto.hashCode()
        result = 31 * result + (expireDate?.hashCode() ?: 0)
        result = 31 * result + category.hashCode()
        return result
    }

    companion object CREATOR : Parcelable.Creator<ProductVariant> {
        override fun createFromParcel(parcel: Parcel): ProductVariant {
            return ProductVariant(parcel)
        }

        override fun newArray(size: Int): Array<ProductVariant?> {
            return arrayOfNulls(size)
        }
    }
}
