/*
 * User record in which only username is required, and the name fields map to snake_case JSON keys.
 */
package com.syrato.ppssdk.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class User(
    val username: String,
    @Json(name = "first_name") val firstName: String?,
    @Json(name = "last_name") val lastName: String?,
    val email: String?
)
