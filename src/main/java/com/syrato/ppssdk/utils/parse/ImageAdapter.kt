/*
 * Moshi adapter that maps a JSON string to a WebImage and back to its URL.
 */
package com.syrato.ppssdk.utils.parse

import com.syrato.ppssdk.config.Image
import com.syrato.ppssdk.config.WebImage
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ImageAdapter {
    @FromJson
    fun deserialize(json: String?): Image {
        return WebImage(json ?: "")
    }

    @ToJson
    fun serialize(src: Image): String {
        // Any Image that is not a WebImage is written as an empty string.
        return when (src) {
            is WebImage -> src.url
            else -> ""
        }
    }
}
