/*
 * Lists the category kinds, each paired with an integer code from 0 to 6.
 */
package com.syrato.ppssdk.models.main

enum class CategoryType(val value: Int) {
    UNKNOWN(0),
    FOOD(1), // 1 = FOOD
    FAVORITES(2), // 2 = FAVORITES
    ORDER(3),
    SHOP(4),
    TICKETS(5),
    USER_PROFILE(6)
}
