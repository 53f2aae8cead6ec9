/*
 * Holds one cart line item, decoded from JSON by a Moshi-generated adapter that maps snake_case
 * keys onto the properties. The item is sent between Android components by hand-written Parcelable
 * code: writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order.
 * Derived getters read the offerings list to flag combo and promo items, and reformat the slot
 * start time for display.
 */
package com.syrato.ppssdk.models.cart

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@JsonClass(generateAdapter = true)
data class CartProductModel(
    @Json(name = "category_id") val categoryId: Int,
    @Json(name = "category_name") val categoryName: String,
    @Json(name = "product_id") val id: Int,
    @Json(name = "product_name") val name: String,
    @Json(name = "variant_id") val variantId: Int,
    @Json(name = "variant_name") val variantName: String,
    @Json(name = "selected_products_count") val selectedProductsCount: Int,
    @Json(name = "total_variant_base_amount") val baseAmount: String,
    @Json(name = "total_variant_tax_amount") val taxAmount: String,
    @Json(name = "total_variant_discount_amount") val discountAmount: String,
    @Json(name = "total_variant_final_amount") val finalAmount: String,
    @Json(name = "total_variant_fees_base_amount") val feesBaseAmount: String,
    @Json(name = "total_variant_fees_tax_amount") val feesTaxAmount: String,
    @Json(name = "total_variant_fees_discount_amount") val feesDiscountAmount: String?,
    @Json(name = "total_variant_fees_final_amount") val feesFinalAmount: String,
    @Json(name = "final_variant_amount_with_fees") val amountWithFees: String,
    @Json(name = "offering_usages") val offerings: List<Offering>? = null,
    @Json(name = "datetime_slot_id") val selectedTimeId: String? = null,
    @Json(name = "datetime_slot_start_date") val slotStartDate: String? = null,
    val selectedTime: String? = null
) : Parcelable {

    /**
     * The write order here must match the constructor argument order in createFromParcel. A field
     * added or moved in only one of them shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(categoryId)
        parcel.writeString(categoryName)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(variantId)
        parcel.writeString(variantName)
        parcel.writeInt(selectedProductsCount)
        parcel.writeString(baseAmount)
        parcel.writeString(taxAmount)
        parcel.writeString(discountAmount)
        parcel.writeString(finalAmount)
        parcel.writeString(feesBaseAmount)
        parcel.writeString(feesTaxAmount)
        // This is the only nullable amount. writeString accepts null, and the reader reads this
        // slot without !!.
        parcel.writeString(feesDiscountAmount)
        parcel.writeString(feesFinalAmount)
        parcel.writeString(amountWithFees)
        // Presence flag, then size and each offering
        if (offerings != null) {
            parcel.writeInt(1)
            parcel.writeInt(offerings.size)
            for (offering in offerings) {
                // Each offering writes its own fields, and the reader rebuilds it through
                // Offering.CREATOR, so both depend on Offering keeping its format stable.
                offering.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // These three may be null and are read back without !!.
        parcel.writeString(selectedTimeId)
        parcel.writeString(slotStartDate)
        parcel.writeString(selectedTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Computed: format slot_start_date to "MMM d, yyyy h:mm a" using local timezone
    val formattedSlotDate: String?
        get() {
            if (slotStartDate == null) return null
            val utcTimeZone = TimeZone.getTimeZone("UTC")
            val date: Date? = try {
                // The pattern needs a literal trailing Z with no fractional seconds or offset. Any
                // other shape throws, is logged, and yields null. A new formatter is built on each
                // call because SimpleDateFormat is not thread-safe.
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                format.timeZone = utcTimeZone
                format.parse(slotStartDate)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (date == null) return null
            // A value parsed as 18:30 UTC on a device set to UTC+2 is shown as 8:30 PM on that
            // day.
            val localTimeZone = TimeZone.getDefault()
            val formatter = SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US)
            formatter.timeZone = localTimeZone
            return formatter.format(date)
        }

    /**
     * An item counts as a combo if any offering has a non-blank packageId, and has a promo if any
     * offering has a non-blank discountCode. Both are false when offerings is null.
     */
    val isComboProduct: Boolean get() = offerings?.any { !it.packageId.isNullOrBlank() } ?: false
    val hasPromo: Boolean get() = offerings?.any { !it.discountCode.isNullOrBlank() } ?: false
    /**
     * This takes the first combo offering's packageName. With no match the result is "Part of the
     * " with a trailing space.
     */
    val comboName: String get() = "Part of the ${offerings?.find { !it.packageId.isNullOrBlank() }?.packageName ?: ""}"

    companion object CREATOR : Parcelable.Creator<CartProductModel> {
        override fun createFromParcel(parcel: Parcel): CartProductModel {
            // A !! throws NullPointerException if a non-null slot reads back null, as happens when
            // the read order drifts from the write order.
            return CartProductModel(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) {
                    // The size is read only after a nonzero presence flag, mirroring the writer.
                    val size = parcel.readInt()
                    val list = ArrayList<Offering>(size)
                    repeat(size) { list.add(Offering.CREATOR.createFromParcel(parcel)) }
                    list
                } else {
                    null
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CartProductModel?> {
            return arrayOfNulls(size)
        }
    }
}
