/*
 * Price and number helpers that fall back to a default instead of throwing on unparsable text.
 */
package com.syrato.ppssdk.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import com.syrato.ppssdk.utils.PriceHelper

import java.text.DecimalFormat

fun String?.priceFormat(signInUnicode: Boolean = false): String {
    return PriceHelper.formatPrice(this, signInUnicode)
}

/**
 * Commas become dots first, so "3,5" gives 3.5. Unparsable text gives 0.
 */
fun String.priceToFloat(): Float {
    return try {
        replace(",", ".").toFloat()
    } catch (e: Exception) {
        e.printStackTrace()
        0.0f
    }
}

fun String?.base64ToBitmap(): Bitmap? {
    if (this==null) return null
    // Invalid base64 makes decode throw. Undecodable image bytes make decodeByteArray return null.
    val decodedBytes: ByteArray = Base64.decode(this, Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
}

fun String?.numberFormat(format: String = "#,###.##"): String {
    val decimalFormat = DecimalFormat(format)
    // Null or non-numeric text is formatted as zero.
    val number = this?.toBigDecimalOrNull()?.toDouble() ?: 0.0
    return decimalFormat.format(number)
}
