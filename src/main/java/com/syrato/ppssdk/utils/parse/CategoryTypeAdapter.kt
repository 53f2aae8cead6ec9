/*
 * Moshi adapter that writes CategoryType as its integer value and reads integers back into
 * CategoryType.
 */
package com.syrato.ppssdk.utils.parse

import com.syrato.ppssdk.models.main.CategoryType
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class CategoryTypeAdapter {
    @ToJson
    fun toJson(categoryType: CategoryType): Int {
        return categoryType.value
    }

    @FromJson
    fun fromJson(value: Int): CategoryType {
        // Codes 1 to 6 are recognized; any other number, such as 7 or -1, becomes
        // CategoryType.UNKNOWN rather than throwing.
        return when(value) {
            1 -> CategoryType.FOOD
            2 -> CategoryType.FAVORITES
            3 -> CategoryType.ORDER
            4 -> CategoryType.SHOP
            5 -> CategoryType.TICKETS
            6 -> CategoryType.USER_PROFILE
            /* UNKNOWN */
            else -> CategoryType.UNKNOWN
        }
    }
}
