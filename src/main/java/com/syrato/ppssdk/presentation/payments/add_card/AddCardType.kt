package com.syrato.ppssdk.presentation.payments.add_card

/**
 * Picks the screen layout and which submit path the pay button can take.
 */
enum class AddCardType {
    SAVE_CARD, // User will save card for later usage
    PAY_WITH_CARD,
    STAFF_PAY_WITH_CARD,
    GUEST_PAY_WITH_CARD,
}
