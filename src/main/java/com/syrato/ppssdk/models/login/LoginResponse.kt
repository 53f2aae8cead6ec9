/*
 * Carries the api_key and username fields of a login response.
 */
package com.syrato.ppssdk.models.login

data class LoginResponse(
    val api_key: String,
    val username: String
)
