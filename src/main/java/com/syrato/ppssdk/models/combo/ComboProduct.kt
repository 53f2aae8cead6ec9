/*
 * Defines a combo product that Moshi builds from JSON and that serves as a main product, a combo
 * detail item and a search result at once. The display values (title, subtitle, price, ticket
 * flags) are computed from the variant list and the min and max prices, so nothing extra has to be
 * stored. Equality and hashing cover only the data fields. Parceling is written by hand:
 * writeToParcel and createFromParcel must handle the same fields in the same order, and each
 * nullable object or number is preceded by a 0 or 1 presence int.
 */
package com.syrato.ppssdk.models.combo

import android.os.Parcel
import android.os.Parcelable
import com.syrato.ppssdk.models.main.MainProductModel
import com.syrato.ppssdk.models.products.ProductEvent
import com.syrato.ppssdk.models.products.ProductPlace
import com.syrato.ppssdk.presentation.search.SearchModel
import com.syrato.ppssdk.utils.PriceHelper
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ComboProduct(
        override val id: String,
        override val name: String,
        val place: ProductPlace?,
        val event: ProductEvent?,
        @Json(name = "available_quantity") val availableQuantity: Int?,
        @Json(name = "max_price_netto") val maxPrice: String?,
        @Json(name = "min_price_netto") val minPrice: String?,
        @Json(name = "tax_percentage") val taxPercentage: String?,
        @Json(name = "products_variants") val variants: List<ComboVariants>?,
        override var image: String? = "",
        override var description: String? = "",
        override var quantity: Int = 0,
        @Json(name = "is_favorite") var isFavored: Boolean?
) : MainProductModel, ComboDetailModel, SearchModel {
        /**
         * A null isFavored reads as false, and the setter always stores a non-null value, so after
         * any set the parcel holds a presence flag of 1.
         */
        override var favored: Boolean
                get() = isFavored ?: false
                set(value) {
                        isFavored = value
                }
        override val title: String
                get() = name
        override val placeName: String
                get() = ""
        override val required: Boolean
                get() = false
        /**
         * A null variant list is returned as an empty list, so callers never get null.
         */
        override val tickets: List<ComboVariants>
                get() = variants ?: emptyList()

        override val date: String
                get() = ""
        override val info: String
                get() = ""
        /**
         * Uses the first variant's category name; with no variants or no category the result is
         * just "Ticket Type: ".
         */
        override val subtitle: String
                get() = "Ticket Type: " + (variants?.getOrNull(0)?.category?.name ?: "")
        override val price: String
                get() {
                        // One variant shows that variant's price string unchanged, while several
                        // show a range, e.g. minPrice "10" and maxPrice "25" give the two
                        // formatted values joined by "-".
                        return if (singleTicket) {
                                variants?.getOrNull(0)?.price ?: ""
                        } else {
                                // If either bound is missing, no partial range is built and the
                                // price is empty.
                                if (minPrice == null || maxPrice == null)
                                        ""
                                else PriceHelper.formatPrice(minPrice, false) + "-" + PriceHelper.formatPrice(maxPrice, false)
                        }
                }
        /**
         * True only for exactly one variant; a null list gives null == 1, which is false.
         */
        override val singleTicket: Boolean
                get() = variants?.size == 1
        override val singleTicketId: String
                get() = variants?.getOrNull(0)?.id ?: ""
        override val hasTickets: Boolean
                get() = !variants.isNullOrEmpty()

        // image, description, quantity and favourite state are left out of equality
        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                // Comparing runtime classes rejects null and any object of another type before the
                // cast.
                if (javaClass != other?.javaClass) return false

                other as ComboProduct

                if (id != other.id) return false
                if (name != other.name) return false
                if (place != other.place) return false
                if (event != other.event) return false
                if (availableQuantity != other.availableQuantity) return false
                if (maxPrice != other.maxPrice) return false
                if (minPrice != other.minPrice) return false
                if (taxPercentage != other.taxPercentage) return false
                // The lists are compared element by element using ComboVariants equality.
                if (variants != other.variants) return false

                return true
        }

        /**
         * Uses exactly the fields that equals compares, so equal objects get equal hashes; a null
         * field adds 0.
         */
        override fun hashCode(): Int {
                var result = id.hashCode()
                result = 31 * result + name.hashCode()
                result = 31 * result + (place?.hashCode() ?: 0)
                result = 31 * result + (event?.hashCode() ?: 0)
                result = 31 * result + (availableQuantity ?: 0)
                result = 31 * result + (maxPrice?.hashCode() ?: 0)
                result = 31 * result + (minPrice?.hashCode() ?: 0)
                result = 31 * result + (taxPercentage?.hashCode() ?: 0)
                result = 31 * result + (variants?.hashCode() ?: 0)
                return result
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Android looks
         * up when it unparcels.
         */
        companion object CREATOR : Parcelable.Creator<ComboProduct> {
                /**
                 * Reads fields in the exact order writeToParcel writes them; any field added or
                 * reordered there must be changed here too.
                 */
                override fun createFromParcel(parcel: Parcel): ComboProduct {
                        // id and name are written without a presence flag, so a null read here
                        // throws.
                        val id = parcel.readString()!!
                        val name = parcel.readString()!!
                        // A presence int of 0 means null; otherwise the nested object reads back
                        // the data its own writeToParcel wrote.
                        val place = if (parcel.readInt() != 0) ProductPlace.createFromParcel(parcel) else null
                        val event = if (parcel.readInt() != 0) ProductEvent.createFromParcel(parcel) else null
                        val availableQuantity = if (parcel.readInt() != 0) parcel.readInt() else null
                        val maxPrice = parcel.readString()
                        val minPrice = parcel.readString()
                        val taxPercentage = parcel.readString()
                        // Layout is flag, then size, then each variant; a flag of 1 with size 0
                        // gives an empty list, not null.
                        val variants = if (parcel.readInt() != 0) {
                                val size = parcel.readInt()
                                ArrayList<ComboVariants>(size).apply {
                                        var count = size
                                        while (count != 0) {
                                                add(parcel.readParcelable(ComboVariants::class.java.classLoader)!!)
                                                count--
                                        }
                                }
                        } else null
                        val image = parcel.readString()
                        val description = parcel.readString()
                        val quantity = parcel.readInt()
                        // Three-state value: 0 means null, 1 then 1 means true, 1 then 0 means
                        // false.
                        val favored = when {
                                parcel.readInt() != 0 -> parcel.readInt() != 0
                                else -> null
                        }
                        return ComboProduct(
                                id, name, place, event,
                                availableQuantity, maxPrice, minPrice, taxPercentage,
                                variants, image, description, quantity, favored
                        )
                }

                /**
                 * Android calls this when it needs an array of this type; every slot starts as
                 * null.
                 */
                override fun newArray(size: Int): Array<ComboProduct?> {
                        return arrayOfNulls(size)
                }
        }

        /**
         * Returns 0 because the object holds no file descriptors.
         */
        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(id)
                dest.writeString(name)
                if (place != null) {
                        dest.writeInt(1)
                        // Nested objects are written inline with flags 0, with no class name,
                        // which is why the reader calls their createFromParcel directly.
                        place.writeToParcel(dest, 0)
                } else dest.writeInt(0)
                if (event != null) {
                        dest.writeInt(1)
                        event.writeToParcel(dest, 0)
                } else dest.writeInt(0)
                if (availableQuantity != null) {
                        dest.writeInt(1)
                        dest.writeInt(availableQuantity)
                } else dest.writeInt(0)
                dest.writeString(maxPrice)
                dest.writeString(minPrice)
                dest.writeString(taxPercentage)
                if (variants != null) {
                        dest.writeInt(1)
                        dest.writeInt(variants.size)
                        for (i in variants) {
                                // Unlike place and event, each variant is written with its class
                                // name, which readParcelable needs to rebuild it.
                                dest.writeParcelable(i, 0)
                        }
                } else dest.writeInt(0)
                dest.writeString(image)
                dest.writeString(description)
                dest.writeInt(quantity)
                // Mirrors the three-state read above, so a favourite state that was never set
                // still comes back as null.
                if (isFavored != null) {
                        dest.writeInt(1)
                        dest.writeInt(if (isFavored == true) 1 else 0)
                } else dest.writeInt(0)
        }
}
