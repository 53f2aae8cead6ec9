/*
 * Holds a catalogue product that Moshi reads from JSON and that is passed between Android
 * components as a Parcelable, and presents it to list, detail and search screens through three
 * model interfaces. The screen-facing properties are recomputed from the raw fields on every read,
 * mostly from the variants list. Equality and hashing cover only catalogue data. writeToParcel and
 * createFromParcel must handle fields in the same order, with an int presence flag before each
 * nullable non-string value.
 */
package com.syrato.ppssdk.models.products

import android.os.Parcel
import android.os.Parcelable
import com.syrato.ppssdk.models.main.MainProductModel
import com.syrato.ppssdk.models.third_party.DetailModel
import com.syrato.ppssdk.models.tickets.TicketModel
import com.syrato.ppssdk.presentation.search.SearchModel
import com.syrato.ppssdk.utils.PriceHelper
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Product(
    override val id: String,
    override val name: String,
    val place: ProductPlace?,
    val event: ProductEvent?,
    @Json(name = "available_quantity")
    val availableQuantity: Int?,
    @Json(name = "max_price_netto")
    val maxPrice: String?,
    @Json(name = "min_price_netto")
    val minPrice: String?,
    @Json(name = "tax_percentage")
    val taxPercentage: String?,
    val variants: List<ProductVariant>?,
    override var image: String? = "",
    override var description: String? = "",
    override var quantity: Int = 0,
    @Json(name = "are_required_time_slots")
    val requiredTimeSlots: Boolean = false,
    @Json(name = "is_favorite")
    var isFavored: Boolean?
) : Parcelable, MainProductModel, DetailModel, SearchModel {

    /**
     * Exposes the nullable isFavored as non-null, reading null as false; the setter writes back
     * into isFavored, so the change is also parcelled.
     */
    override var favored: Boolean
        get() = this.isFavored ?: false
        set(value) {
            this.isFavored = value
        }

    override val title: String
        get() = this.name

    /**
     * With exactly one variant, that variant's price is returned unformatted. Otherwise both netto
     * bounds are formatted and joined with a hyphen: min "10" and max "25" give formatPrice("10"),
     * then "-", then formatPrice("25"). If either bound is null, the result is empty.
     */
    override val price: String
        get() {
            return if (singleTicket) {
                this.variants?.getOrNull(0)?.price ?: ""
            } else {
                if (this.minPrice != null && this.maxPrice != null) {
                    "${PriceHelper.formatPrice(this.minPrice, false)}-${PriceHelper.formatPrice(this.maxPrice, false)}"
                } else
                    ""
            }
        }

    override val hasTickets: Boolean
        get() = !variants.isNullOrEmpty()

    override val tickets: List<TicketModel>
        get() = this.variants ?: listOf()

    /**
     * A null list gives null == 1, which is false, so singleTicket is false for null, empty or
     * multi-variant lists.
     */
    override val singleTicket: Boolean
        get() = this.variants?.size == 1

    /**
     * Only the first variant's category is used; with no variants the label is followed by an
     * empty name.
     */
    override val subtitle: String
        get() = "Ticket Type: ${this.variants?.getOrNull(0)?.category?.name ?: ""}"

    override val date: String
        get() = ""

    override val info: String
        get() {
            return ""
        }

    override val placeName: String
        get() = ""

    /**
     * Pairs with the single-variant price branch; empty when there are no variants.
     */
    override val singleTicketId: String
        get() = this.variants?.getOrNull(0)?.id ?: ""

    override val required: Boolean
        get() = this.requiredTimeSlots

    // Only the catalogue fields take part in equality; image, description, quantity and flags are ignored.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Product

        if (id != other.id) return false
        if (name != other.name) return false
        if (place != other.place) return false
        if (event != other.event) return false
        if (availableQuantity != other.availableQuantity) return false
        if (maxPrice != other.maxPrice) return false
        if (minPrice != other.minPrice) return false
        if (taxPercentage != other.taxPercentage) return false
        if (variants != other.variants) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same nine fields that equals compares, so equal products share a hash. These
        // overrides replace the data-class versions, which would cover every constructor property.
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (place?.hashCode() ?: 0)
        result = 31 * result + (event?.hashCode() ?: 0)
        // The Int is folded in by value, with null counting as 0.
        result = 31 * result + (availableQuantity ?: 0)
        result = 31 * result + (maxPrice?.hashCode() ?: 0)
        result = 31 * result + (minPrice?.hashCode() ?: 0)
        result = 31 * result + (taxPercentage?.hashCode() ?: 0)
        result = 31 * result + (variants?.hashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Strings go straight through writeString, which accepts null. Every other nullable value is
     * preceded by a 1 or 0 presence flag. Any reordering here must be mirrored in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        if (place != null) {
            parcel.writeInt(1)
            place.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (event != null) {
            parcel.writeInt(1)
            event.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (availableQuantity != null) {
            parcel.writeInt(1)
            parcel.writeInt(availableQuantity)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(maxPrice)
        parcel.writeString(minPrice)
        parcel.writeString(taxPercentage)
        if (variants != null) {
            parcel.writeInt(1)
            // The count is written first so the reader knows how many variants to decode.
            parcel.writeInt(variants.size)
            for (variant in variants) {
                variant.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(image)
        parcel.writeString(description)
        parcel.writeInt(quantity)
        parcel.writeInt(if (requiredTimeSlots) 1 else 0)
        // Uses two ints, presence and then value, so null, true and false all survive the round
        // trip.
        if (isFavored != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isFavored!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }


    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            // id and name are always written non-null; the !! throws if the reads are out of step.
            val id = parcel.readString()!!
            val name = parcel.readString()!!
            // A zero flag means nothing further was written for this field, so no nested read
            // happens.
            val place = if (parcel.readInt() != 0) {
                ProductPlace.createFromParcel(parcel)
            } else {
                null
            }
            val event = if (parcel.readInt() != 0) {
                ProductEvent.createFromParcel(parcel)
            } else {
                null
            }
            val availableQuantity = if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            }
            val maxPrice = parcel.readString()
            val minPrice = parcel.readString()
            val taxPercentage = parcel.readString()
            var variants: ArrayList<ProductVariant>? = null
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                variants = ArrayList<ProductVariant>(size).apply {
                    repeat(size) {
                        add(ProductVariant.createFromParcel(parcel))
                    }
                }
            }
            val image = parcel.readString()
            val description = parcel.readString()
            val quantity = parcel.readInt()
            // This field is non-null, so it was written as a single int with no presence flag.
            val requiredTimeSlots = parcel.readInt() != 0
            val isFavored = if (parcel.readInt() != 0) {
                parcel.readInt() != 0
            } else {
                null
            }
            return Product(
                id,
                name,
                place,
                event,
                availableQuantity,
                maxPrice,
                minPrice,
                taxPercentage,
                variants,
                image,
                description,
                quantity,
                requiredTimeSlots,
                isFavored
            )
        }

        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }

}
