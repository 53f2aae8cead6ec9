/*
 * Holds a main and a secondary colour as ints, each read through the HexColor-qualified adapter.
 */
package com.syrato.ppssdk.models.config

import com.syrato.ppssdk.models.HexColor
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Theme(
    @HexColor @Json(name = "main_color") val mainColor: Int,
    @HexColor @Json(name = "secondary_color") val secondaryColor: Int
)
