/*
 * Models one order as parsed from JSON, with Moshi mapping the snake_case keys named in the @Json
 * annotations onto these properties. It answers the OrderModel getters by turning the raw fields
 * into labelled display strings, for example the date, the card used and the total. It also packs
 * itself into an Android Parcel and rebuilds itself from one. writeToParcel and
 * Creator.createFromParcel must write and read the fields in exactly the same order and with the
 * same null and length markers.
 */
package com.syrato.ppssdk.models.order

import android.os.Parcel
import android.os.Parcelable
import com.syrato.ppssdk.models.cards.getCardName
import com.syrato.ppssdk.models.cart.Donation
import com.syrato.ppssdk.models.cart.Offering
import com.syrato.ppssdk.utils.PriceHelper
import com.squareup.moshi.Json
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class Order(
    val id: String,
    val identifier: String,
    val cart: CartMiniModel,
    val donation: Donation?,
    @Json(name = "payment_status") val paymentStatus: OrderStatus,
    @Json(name = "purchased_products") val purchaseProducts: Array<PurchaseProduct>,
    @Json(name = "base_amount") val baseAmount: String,
    @Json(name = "discount_amount") val discountAmount: String,
    @Json(name = "tax_amount") val taxAmount: String,
    @Json(name = "final_amount") val finalAmount: String,
    @Json(name = "offering_usages") val offerings: Array<Offering>?,
    @Json(name = "cc_transactions") val transactions: Array<CCTransaction>?,
    @Json(name = "created_at") val createdAt: String? = null
) : Parcelable, OrderModel {
    // Prefer the transaction that carries card details, otherwise fall back to the first one
    val transaction = transactions?.let { transactions ->
        transactions.firstOrNull { it.creditCard != null } ?: transactions.firstOrNull()
    }
    /**
     * True when at least one purchased product reports a pending refund; an empty product array
     * gives false.
     */
    val hasPendingRefund
        get() = purchaseProducts.any {
            // Comparing with true means a null flag counts as no pending refund.
            it.hasPendingRefund == true
        }

    /**
     * Arrays are compared by content. Donation, transactions and createdAt take no part in
     * equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes, rather than using an is-check, keeps equality symmetric.
        if (javaClass != other?.javaClass) return false

        other as Order

        if (id != other.id) return false
        if (identifier != other.identifier) return false
        if (cart != other.cart) return false
        if (paymentStatus != other.paymentStatus) return false
        if (!purchaseProducts.contentEquals(other.purchaseProducts)) return false
        if (baseAmount != other.baseAmount) return false
        if (discountAmount != other.discountAmount) return false
        if (taxAmount != other.taxAmount) return false
        if (finalAmount != other.finalAmount) return false
        // Offerings match only when both are null, or both are present with equal contents.
        if (offerings != null) {
            if (other.offerings == null) return false
            if (!offerings.contentEquals(other.offerings)) return false
        } else if (other.offerings != null) return false

        return true
    }

    /**
     * Hashes exactly the fields that equals compares, so equal orders always produce equal hash
     * codes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + identifier.hashCode()
        result = 31 * result + cart.hashCode()
        result = 31 * result + paymentStatus.hashCode()
        result = 31 * result + purchaseProducts.contentHashCode()
        result = 31 * result + baseAmount.hashCode()
        result = 31 * result + discountAmount.hashCode()
        result = 31 * result + taxAmount.hashCode()
        result = 31 * result + finalAmount.hashCode()
        result = 31 * result + (offerings?.contentHashCode() ?: 0)
        return result
    }

    override fun getOrderDate(): String {
        // createdAt is UTC with a six-digit fraction; reading up to the seconds ignores the rest.
        // Without a readable createdAt the date shows as "-".
        val date: Date? = try {
            createdAt?.let {
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it)
            }
        } catch (e: Exception) {
            // Any parse failure, such as text that does not match the pattern, leaves the date
            // null instead of throwing.
            null
        }
        // The parsed instant is printed in the device's default time zone, so the shown time is
        // converted from UTC to local time.
        val simpleDateFormat = SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US)
        simpleDateFormat.timeZone = TimeZone.getDefault()
        val strDate = date?.let { simpleDateFormat.format(it) } ?: "-"
        return "Order Date: $strDate"
    }

    override fun getOrderPaymentInfo(): String {
        // A missing transaction or a transaction without a card shows "-" in place of the last
        // four digits.
        val last4 = transaction?.creditCard?.last4 ?: "-"
        val operator = transaction?.creditCard?.operator
        // The operator may be null; getCardName accepts a nullable receiver, because it is called
        // without a safe call.
        return "Paid with: $last4 ${operator.getCardName()}"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable part is preceded by a 1 or 0 presence flag, and each array by its length, so
     * the reader knows how much to consume.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(identifier)
        cart.writeToParcel(parcel, 0)
        donation?.let {
            parcel.writeInt(1)
            donation.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        // The status is stored by its constant name and restored with valueOf, so renaming an enum
        // constant breaks parcels written before the rename.
        parcel.writeString(paymentStatus.name)
        val productsLength = purchaseProducts.size
        parcel.writeInt(productsLength)
        for (i in 0 until productsLength) {
            purchaseProducts[i].writeToParcel(parcel, 0)
        }
        parcel.writeString(baseAmount)
        parcel.writeString(discountAmount)
        parcel.writeString(taxAmount)
        parcel.writeString(finalAmount)
        offerings?.let {
            parcel.writeInt(1)
            val offeringsLength = offerings.size
            parcel.writeInt(offeringsLength)
            for (i in 0 until offeringsLength) {
                offerings[i].writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
        transactions?.let {
            parcel.writeInt(1)
            val transactionsLength = it.size
            parcel.writeInt(transactionsLength)
            for (i in 0 until transactionsLength) {
                transactions[i].writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
        // createdAt may be written as null, which is why the reader does not force it non-null.
        parcel.writeString(createdAt)
    }

    override fun getOrderStatus(): OrderStatus {
        return paymentStatus
    }

    override fun getOrderIdentifier(): String {
        // The identifier must have at least eight characters, because 0..7 takes the first eight;
        // "abcdef1234" shows as "#abcdef12".
        return "Order Number: #${identifier.substring(0..7)}"
    }

    override fun getOrderTotal(): String {
        // The amount string is formatted by PriceHelper and prefixed with "Total".
        return "Total ${PriceHelper.formatPrice(finalAmount, false)}"
    }

    override fun getOrderQuantity(): String {
        // Counts purchased product entries, not a sum of any per-product quantity.
        return "Qty ${purchaseProducts.size}"
    }

    class Creator : Parcelable.Creator<Order> {
        /**
         * Arguments are evaluated left to right, so they read the parcel in the same order that
         * writeToParcel wrote it; the !! reads throw if the two fall out of step.
         */
        override fun createFromParcel(parcel: Parcel) = Order(
            parcel.readString()!!,
            parcel.readString()!!,
            CartMiniModel.CREATOR.createFromParcel(parcel),
            (if (parcel.readInt() != 0) {
                Donation.CREATOR.createFromParcel(parcel)
            } else {
                null
            }),
            OrderStatus.valueOf(parcel.readString()!!),
            Array(parcel.readInt()) {
                PurchaseProduct.CREATOR.createFromParcel(parcel)
            },
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            if (parcel.readInt() != 0) {
                Array(parcel.readInt()) {
                    Offering.CREATOR.createFromParcel(parcel)
                }
            } else {
                null
            },
            if (parcel.readInt() != 0) {
                Array(parcel.readInt()) {
                    CCTransaction.CREATOR.createFromParcel(parcel)
                }
            } else {
                null
            },
            parcel.readString()
        )

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
