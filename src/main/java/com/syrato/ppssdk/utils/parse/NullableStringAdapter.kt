/*
 * Reads a JSON null string as empty text and writes the value unchanged, null included.
 */
package com.syrato.ppssdk.utils.parse

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class NullableStringAdapter {
    @FromJson
    @NullableString
    fun fromJson(data: String?) = data ?: ""
    @ToJson
    fun toJson(@NullableString value: String?): String? {
        return value
    }
}
