/*
 * Holds the client_secret string from a JSON response as clientSecret.
 */
package com.syrato.ppssdk.models.cart

import com.squareup.moshi.Json

class ClientSecretResponseModel(
    @Json(name = "client_secret")
    val clientSecret: String
)
