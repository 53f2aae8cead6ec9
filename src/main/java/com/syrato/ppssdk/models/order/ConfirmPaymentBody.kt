/*
 * Pairs a credit card amount with a payment token, both as strings.
 */
package com.syrato.ppssdk.models.order

class ConfirmPaymentBody (
    val credit_card_amount: String,
    val payment_token: String
)
