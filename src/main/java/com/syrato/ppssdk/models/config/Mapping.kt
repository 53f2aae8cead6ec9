/*
 * Holds four optional JSON objects, event, event_detail, product and product_variants, each read
 * as a map from string keys to nullable strings.
 */
package com.syrato.ppssdk.models.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Mapping(
    val event: Map<String, String?>?,
    @Json(name = "event_detail") val eventDetail: Map<String, String?>?,
    @Json(name = "product") val product: Map<String, String?>?,
    @Json(name="product_variants") val productVariants: Map<String, String?>?
)
