/*
 * Formats a price with the brand currency and an optional leading minus; a zero fraction is
 * dropped, and any other value has thousands grouped with up to two decimals.
 */
package com.syrato.ppssdk.utils

import com.syrato.ppssdk.PPSSDK

import java.text.DecimalFormat

internal object PriceHelper {

    fun formatPrice(price: String?, sign: Boolean = false): String {
        val currency = PPSSDK.brand.currency
        if (price.isNullOrBlank()) return (if (sign) "- " else "") + "${currency}0"
        return (if (sign) "- " else "") + try {
            // A price without a dot throws on index 1, and the catch then prints the raw string
            // after the currency.
            val priceSplit = price.split(".")
            if (priceSplit[1] == "00" || priceSplit[1] == "0") {
                "${currency}${priceSplit[0]}"
            } else {
                "${currency}${DecimalFormat("#,###.##").format(price.toBigDecimalOrNull()?.toDouble() ?: 0.0)}"
            }
        } catch (ex: Exception) {
            "${currency}${price}"
        }
    }
}
