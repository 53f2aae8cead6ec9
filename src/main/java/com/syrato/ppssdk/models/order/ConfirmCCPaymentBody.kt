/*
 * Pairs a credit card amount with a card id, both as strings.
 */
package com.syrato.ppssdk.models.order

class ConfirmCCPaymentBody (
    val credit_card_amount: String,
    val credit_card_id: String
)
