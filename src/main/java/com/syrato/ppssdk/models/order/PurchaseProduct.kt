/*
 * Holds one purchased product line of an order, decoded by Moshi from snake_case JSON and passed
 * between Android components through a hand-written Parcelable implementation. writeToParcel and
 * Creator.createFromParcel must stay in step: they write and read the same fields in the same
 * order. Each nullable list, slot or boolean is preceded by an int flag, 1 for present and 0 for
 * null. Nested Offering and DateTimeSlot values go through their own parcel code. selectedTime
 * turns the slot's UTC start string into a local display string.
 */
package com.syrato.ppssdk.models.order

import android.os.Parcel
import android.os.Parcelable
import com.syrato.ppssdk.models.cart.Offering
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The JSON key "id" fills _id, while "product_id" fills id, so id is the product's id rather than
 * this purchase line's.
 */
@JsonClass(generateAdapter = true)
data class PurchaseProduct(
    @Json(name = "id") val _id: Int,
    val identifier: String,
    @Json(name = "delivery_status") val deliveryStatus: Int,
    @Json(name = "category_id") val categoryId: Int,
    @Json(name = "category_name") val categoryName: String,
    @Json(name = "product_id") val id: Int,
    @Json(name = "product_name") val name: String,
    @Json(name = "variant_id") val variantId: Int,
    @Json(name = "variant_name") val variantName: String,
    @Json(name = "base_amount") val baseAmount: String,
    @Json(name = "discount_amount") val discountAmount: String,
    @Json(name = "final_amount") val finalAmount: String,
    @Json(name = "tax_amount") val taxAmount: String,
    @Json(name = "offering_usages")val offerings: List<Offering>? = null,
    @Json(name = "datetime_slot") val dateSlot: DateTimeSlot? = null,
    @Json(name = "qr_code") val qrCode: String? = null,
    @Json(name = "has_pending_return_requests") val hasPendingRefund: Boolean? = null
): Parcelable {

    /**
     * This is null whenever there is no dateSlot.
     */
    val selectedTimeId get() = dateSlot ?.id
    val selectedTime: String? get() {
        // The start string is read as UTC and shown in the device's zone, so 14:30:00 UTC on a
        // device at UTC+2 reads as 4:30 PM; a missing slot, a missing start or an unparsable
        // string gives null.
        return dateSlot?.startDate?.let { selectedDate ->
            val oldFormatString = "yyyy-MM-dd'T'HH:mm:ss"
            val fromTimeZone = "UTC"

            // A parse failure is printed and turned into null rather than thrown, so callers of
            // selectedTime never see the exception.
            var date: Date? =  try {
                val formatter = SimpleDateFormat(oldFormatString, Locale.US)
                formatter.timeZone = TimeZone.getTimeZone(fromTimeZone)
                formatter.parse(selectedDate)
            }
            catch (ex: Exception) {
                ex.printStackTrace()
                null
            }

            // This return leaves the getter itself, not just the enclosing let block.
            return  date?.let {
                val newFormatString = "MMM d, yyyy h:mm a"
                val formatter = SimpleDateFormat(newFormatString, Locale.US)
                formatter.timeZone = TimeZone.getDefault()
                formatter.format(it)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this._id)
        parcel.writeString(this.identifier)
        parcel.writeInt(this.deliveryStatus)
        parcel.writeInt(this.categoryId)
        parcel.writeString(this.categoryName)
        parcel.writeInt(this.id)
        parcel.writeString(this.name)
        parcel.writeInt(this.variantId)
        parcel.writeString(this.variantName)
        parcel.writeString(this.baseAmount)
        parcel.writeString(this.discountAmount)
        parcel.writeString(this.finalAmount)
        parcel.writeString(this.taxAmount)
        // The list is written as flag 1, then its size, then each Offering in order; a null list
        // writes only flag 0.
        if (this.offerings != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.offerings.size)
            this.offerings.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
        if (this.dateSlot != null) {
            parcel.writeInt(1)
            this.dateSlot.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(this.qrCode)
        // A nullable Boolean takes two ints when present (flag 1, then 1 or 0) and one int (flag
        // 0) when null.
        if (this.hasPendingRefund != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (this.hasPendingRefund) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Fields are read back in exactly the order writeToParcel wrote them; reading any field out of
     * order would misread every field after it.
     */
    class Creator: Parcelable.Creator<PurchaseProduct> {
        override fun createFromParcel(parcel: Parcel): PurchaseProduct {
            val id = parcel.readInt()
            // The non-null assertions rely on writeToParcel having written these strings from
            // non-null properties.
            val identifier = parcel.readString()!!
            val deliveryStatus = parcel.readInt()
            val categoryId = parcel.readInt()
            val categoryName = parcel.readString()!!
            val productId = parcel.readInt()
            val productName = parcel.readString()!!
            val variantId = parcel.readInt()
            val variantName = parcel.readString()!!
            val baseAmount = parcel.readString()!!
            val discountAmount = parcel.readString()!!
            val finalAmount = parcel.readString()!!
            val taxAmount = parcel.readString()!!
            // A flag of 0 yields a null list; otherwise the size is read and that many Offering
            // entries follow.
            val offerings: ArrayList<Offering>? = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val arrayList = ArrayList<Offering>(size)
                for (i in 0 until size) arrayList.add(Offering.CREATOR.createFromParcel(parcel))
                arrayList
            } else null
            val dateTimeSlot: DateTimeSlot? = if (parcel.readInt() != 0) {
                DateTimeSlot.CREATOR.createFromParcel(parcel)
            } else null

            // qrCode is nullable, so it is read without an assertion.
            val qrCode = parcel.readString()
            val hasPendingRefund: Boolean? = if (parcel.readInt() != 0) {
                parcel.readInt() != 0
            } else null

            return PurchaseProduct(
                id,
                identifier,
                deliveryStatus,
                categoryId,
                categoryName,
                productId,
                productName,
                variantId,
                variantName,
                baseAmount,
                discountAmount,
                finalAmount,
                taxAmount,
                offerings,
                dateTimeSlot,
                qrCode,
                hasPendingRefund
            )
        }

        override fun newArray(size: Int): Array<PurchaseProduct?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PurchaseProduct> = Creator()
    }
}
