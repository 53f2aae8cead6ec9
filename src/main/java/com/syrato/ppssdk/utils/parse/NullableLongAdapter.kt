/*
 * Reads a null long as 0L and writes non-null longs as decimal JSON strings, so 42 becomes "42".
 */
package com.syrato.ppssdk.utils.parse

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class NullableLongAdapter {
    @ToJson
    fun toJson(@NullableLong value: Long?): String? {
        return value?.toString()
    }
    @FromJson
    @NullableLong
    fun fromJson(data: Long?): Long? = data ?: 0L
}
