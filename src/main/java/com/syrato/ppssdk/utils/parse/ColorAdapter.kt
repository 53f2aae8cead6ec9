/*
 * Converts color ints to and from hex strings for Moshi.
 */
package com.syrato.ppssdk.utils.parse

import android.graphics.Color
import com.syrato.ppssdk.models.HexColor
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ColorAdapter {

    @ToJson
    fun toJson(@HexColor rgb: Int): String {
        // Lowercase hex padded to six digits, so 0xff8800 becomes "#ff8800".
        return String.format("#%06x", rgb)
    }

    @FromJson
    @HexColor
    fun fromJson(rgb: String?): Int {
        // A JSON null reads as 0.
        if (rgb == null) return 0
        return Color.parseColor(rgb)
    }
}
