/*
 * Names the payment kinds a confirmation can be for.
 */
package com.syrato.ppssdk.presentation.payments.confirmation

enum class ConfirmationType {
    STRIPE,
    CREDIT_CARD,
    GOOGLE_PAY
}
