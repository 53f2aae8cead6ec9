package com.syrato.ppssdk.models.combo

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.products.ProductVariantCategory
import com.syrato.ppssdk.models.tickets.TimeSlotFromCart
import com.syrato.ppssdk.models.tickets.TimeSlotModel
import com.squareup.moshi.Json
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ComboVariants(
    override val id: String,
    override val name: String,
    @Json(name = "price_netto") val priceNetto: String,
    val category: ProductVariantCategory,
    val product: ComboWeirdProduct?,
    override var selectedDateId: String? = null,
    override var selectedDate: String?,
    private var availableSlots: Int? = 0,
    private var _timeSlots: MutableList<TimeSlotFromCart>?
) : ComboTicketModel {
    /**
     * The constructor's _timeSlots is always replaced here by a fresh copy of the cart's slots for
     * this id, so unparcelling also rereads the cart.
     */
    init {
        // Time slots always start from a copy of what the cart holds for this variant
        this._timeSlots = ArrayList(PPSSDK.cartManager.getTimeSlotsFor(id))
    }

    /**
     * This is set after init, so it holds the same list as _timeSlots, and slots added later by
     * addTimeSlot show here too.
     */
    @IgnoredOnParcel
    override val timeSlots: List<TimeSlotModel> = _timeSlots ?: arrayListOf()

    /**
     * @return [Boolean] - check if product is require to select time slot
     */
    override val requireDate: Boolean get() = this.product?.requiredTimeSlots ?: false

    /**
     * @return [priceNetto] with currency mark
     */
    override val price: String get() = PPSSDK.brand.currency + priceNetto

    /**
     * @return [category] name with label
     */
    override val type: String get() = "Ticket Type: ${category.name}"

    /**
     * Method used to update or get quantity of product.
     * Try to get quantity from cart
     * @return [Int]
     */
    override var quantity: Int get() {
        return PPSSDK.cartManager.quantityFor(id, timeSlotId = selectedDateId)
    }

        set(value) {
        PPSSDK.cartManager.updateItem(id, value, selectedDateId)
    }

    /**
     * Method used to get or set amount of available items in.
     *
     * -1 means undefined. Numbers above 0 are available, 'n' means that 'n' items are available
     *
     * @return [Int]
     */
    override var available: Int get() {
        // A null availableSlots reports -1 (undefined), while the default of 0 reports none
        // available.
        return this.availableSlots ?: -1
    }

        set(value) {
        this.availableSlots = value
    }

    override fun addTimeSlot(date: String, id: String) {
        val toCart = TimeSlotFromCart(displayDate = date, timeSlotId = id, productId = this.id)
        if (_timeSlots == null) _timeSlots = mutableListOf()
        // A slot equal to one already in the list is not added again.
        if (_timeSlots?.contains(toCart) == false) _timeSlots?.add(toCart)
    }
}
