/*
 * Holds a cart decoded from JSON by a Moshi-generated adapter, with its amounts kept as strings,
 * and can be passed through a Parcel. When the object is built, the offerings of all selected
 * products are grouped by name; getPriceFor sums these groups. The promo and combo lookups each
 * search only the first matching product. Parcelling writes the fields in declaration order, with
 * the product list prefixed by its size and the donation by a presence flag.
 */
package com.syrato.ppssdk.models.cart

import android.os.Parcel
import android.os.Parcelable
import com.syrato.ppssdk.utils.PriceHelper
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CartModel(
    @Json(name = "identifier")
    val identifier: String,
    @Json(name = "updated_at")
    var updatedAt: String,
    @Json(name = "expiration_date")
    var expirationDate: String,
    @Json(name = "created_at")
    val createdAt: String,
    @Json(name = "selected_products_variants")
    val selectedProducts: List<CartProductModel>,
    @Json(name = "selected_products_count")
    val selectedProductsCount: Int,
    @Json(name = "base_amount")
    val baseAmount: String,
    @Json(name = "tax_amount")
    val taxAmount: String,
    @Json(name = "discount_amount")
    val discountAmount: String,
    @Json(name = "final_amount")
    val finalAmount: String,
    val donation: Donation?
) : Parcelable {
    // Offerings of all selected products, grouped by offering name
    val offerings: Map<String, List<Offering>> = (selectedProducts.flatMap { it.offerings ?: listOf() })
        .groupBy { it.name }

    /**
     * Converts each amount to Double, sums them and narrows the total to Float before formatting.
     * A null or blank name gives an empty string, and an unknown name formats 0. For example,
     * amounts 2.50 and 1.25 give 3.75.
     */
    fun getPriceFor(name: String?): String {
        if (name.isNullOrBlank())
            return ""
        return PriceHelper.formatPrice(
            (offerings[name]?.sumOf { it.amount.toDouble() }?.toFloat() ?: 0f).toString(),
            true
        )
    }

    /**
     * Returns the name of the first offering with a non-blank discountCode, taken from the first
     * product with hasPromo. It returns null if there is none.
     */
    fun getPromoName(): String? {
        return selectedProducts.firstOrNull { it.hasPromo }?.offerings?.firstOrNull { !it.discountCode.isNullOrBlank() }?.name
    }

    /**
     * Uses the same search as getPromoName but returns that offering's discount code.
     */
    fun getPromoCode(): String? {
        return selectedProducts.firstOrNull { it.hasPromo }?.offerings?.firstOrNull { !it.discountCode.isNullOrBlank() }?.discountCode
    }

    /**
     * Takes the first combo product and keeps its offerings that have a packageId, returning their
     * distinct names. It returns null when no combo product exists.
     */
    fun getComboNames(): List<String>? {
        return selectedProducts.firstOrNull { it.isComboProduct }
            ?.offerings
            ?.filter { !it.packageId.isNullOrBlank() }
            ?.map { it.name }
            ?.distinct()
    }

    /**
     * The constructor reads the product count first and then that many products, mirroring
     * writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        MutableList(parcel.readInt()) { CartProductModel.CREATOR.createFromParcel(parcel) },
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() != 0) Donation.CREATOR.createFromParcel(parcel) else null
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(identifier)
        dest.writeString(updatedAt)
        dest.writeString(expirationDate)
        dest.writeString(createdAt)
        dest.writeInt(selectedProducts.size)
        selectedProducts.forEach {
            it.writeToParcel(dest, 0)
        }
        dest.writeInt(selectedProductsCount)
        dest.writeString(baseAmount)
        dest.writeString(taxAmount)
        dest.writeString(discountAmount)
        dest.writeString(finalAmount)
        // The 1 or 0 flag tells the constructor whether a donation follows.
        if (donation != null) {
            dest.writeInt(1)
            donation.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CartModel> {

        override fun createFromParcel(parcel: Parcel): CartModel? {
            return CartModel(parcel)
        }

        override fun newArray(size: Int): Array<CartModel?> {
            return arrayOfNulls(size)
        }
    }
}
