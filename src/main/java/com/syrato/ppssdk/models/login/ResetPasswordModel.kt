/*
 * Carries the optional message field of a password reset response.
 */
package com.syrato.ppssdk.models.login

data class ResetPasswordModel(
    val message: String?
)
