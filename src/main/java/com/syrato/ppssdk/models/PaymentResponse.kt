/*
 * Holds a publishable key and a client secret, both as plain strings.
 */
package com.syrato.ppssdk.models

data class PaymentResponse(val publishableKey: String, val clientSecret: String)
