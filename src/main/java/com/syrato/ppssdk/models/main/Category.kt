/*
 * Describes one category with a sort order, name, image and type, where Moshi reads the image from
 * the image_png key. Categories sort by order, and visibility is rechecked against SDK settings on
 * every access. Parceling writes and reads the fields in one fixed sequence.
 */
package com.syrato.ppssdk.models.main

import android.os.Parcel
import android.os.Parcelable

import com.syrato.ppssdk.PPSSDK
import com.squareup.moshi.Json

data class Category(
    val id: String,
    val order: Int,
    val name: String,
    @Json(name = "image_png")
    val image: String,
    val type: CategoryType
): Parcelable, Comparable<Category> {

    /**
     * Sorting puts lower order values first, and categories with equal orders compare as equal.
     */
    override fun compareTo(other: Category): Int {
        return order.compareTo(other.order)
    }

    /**
     * Fixed once at construction from type, and recomputed from it when rebuilt from a Parcel.
     */
    val showOrders: Boolean = type == CategoryType.ORDER
    /**
     * A getter, so it follows current state: ORDER shows only while logged in, USER_PROFILE only
     * when logins are allowed, and every other type always shows.
     */
    val show: Boolean get() = when(type) {
        CategoryType.ORDER -> PPSSDK.userManager.isLoggedIn()
        CategoryType.USER_PROFILE -> PPSSDK.allowsLogIn
        else -> true
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(order)
        dest.writeString(name)
        dest.writeString(image)
        // The enum is stored by name, so createFromParcel must read these five values in this same
        // order.
        dest.writeString(type.name)
    }

    companion object CREATOR : Parcelable.Creator<Category> {
        override fun createFromParcel(parcel: Parcel): Category {
            return Category(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                CategoryType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<Category?> {
            return arrayOfNulls(size)
        }
    }
}
