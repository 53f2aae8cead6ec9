/*
 * Groups a named list of products and optional product packages into one section, with scroll and
 * display layout values defaulting to VERTICAL. Moshi maps productPackages from product_packages.
 * Parceling writes the strings, then the lists with their lengths first and a presence flag for
 * the nullable package list. createFromParcel must read in exactly that order.
 */
package com.syrato.ppssdk.models.main

import android.os.Parcel
import android.os.Parcelable

import com.syrato.ppssdk.models.combo.ComboProduct
import com.syrato.ppssdk.models.products.Product
import com.syrato.ppssdk.utils.MainCellType
import com.syrato.ppssdk.utils.VERTICAL
import com.squareup.moshi.Json

data class MainSection(
    val id: String,
    val name: String,
    val products: List<Product>,
    @Json(name = "product_packages")
    val productPackages: List<ComboProduct>?,
    @MainCellType val scrollable: Int = VERTICAL,
    @MainCellType val display: Int = VERTICAL
): MainModel {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        // The count comes first so the reader can build the list with List(size); for example, 3
        // products write 3 and then three Product records.
        dest.writeInt(products.size)
        for (product in products) product.writeToParcel(dest, 0)
        // Packages write flag 1, the size, then the items, while null writes flag 0 alone, so an
        // empty list stays distinct from null.
        if (productPackages != null) {
            dest.writeInt(1)
            dest.writeInt(productPackages.size)
            for (productPackage in productPackages) productPackage.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // Layout values go last, matching the final two reads.
        dest.writeInt(scrollable)
        dest.writeInt(display)
    }

    companion object CREATOR : Parcelable.Creator<MainSection> {
        override fun createFromParcel(parcel: Parcel): MainSection {
            return MainSection(
                parcel.readString(),
                parcel.readString(),
                List(parcel.readInt()) {
                    Product.CREATOR.createFromParcel(parcel)
                },
                if (parcel.readInt() != 0) {
                    List(parcel.readInt()) {
                        ComboProduct.CREATOR.createFromParcel(parcel)
                    }
                } else null,
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<MainSection?> {
            return arrayOfNulls(size)
        }
    }

    val extraText: String = ""
}
