/*
 * Holds one order's summary as read from JSON, and lets it be passed between Android components as
 * a Parcelable. Moshi fills the fields from snake_case keys, with the "cart" key feeding
 * selectedProductsCount. writeToParcel and the nested Creator flatten and rebuild the same ten
 * values in one fixed order.
 */
package com.syrato.ppssdk.models.order

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderSummaryModel(
    @Json(name = "id")
    val id: String,
    @Json(name = "created_at")
    val createdAt: String,
    @Json(name = "updated_at")
    val updatedAt: String,
    @Json(name = "base_amount")
    val baseAmount: String,
    @Json(name = "discount_amount")
    val discountAmount: String,
    @Json(name = "tax_amount")
    val taxAmount: String,
    @Json(name = "final_amount")
    val finalAmount: String,
    @Json(name = "identifier")
    val identifier: String,
    @Json(name = "payment_status")
    val paymentStatus: Int,
    @Json(name = "cart")
    val selectedProductsCount: Int
) : Parcelable {
    override fun describeContents(): Int = 0
    /**
     * Writes eight strings and then two ints, and createFromParcel reads them back in exactly this
     * order. Adding, removing or reordering a field here needs the same change there, or values
     * land in the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeString(baseAmount)
        parcel.writeString(discountAmount)
        parcel.writeString(taxAmount)
        parcel.writeString(finalAmount)
        parcel.writeString(identifier)
        parcel.writeInt(paymentStatus)
        parcel.writeInt(selectedProductsCount)
    }

    class Creator : Parcelable.Creator<OrderSummaryModel> {
        override fun createFromParcel(parcel: Parcel): OrderSummaryModel {
            // Each readString() is forced non-null with !!, so a parcel whose string slot holds
            // null makes this throw instead of building a model.
            return OrderSummaryModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<OrderSummaryModel?> {
            return arrayOfNulls<OrderSummaryModel?>(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderSummaryModel> = Creator()
    }
}
