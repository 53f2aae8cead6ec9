/*
 * Carries a donation amount as a string under the snake_case field donation_amount.
 */
package com.syrato.ppssdk.models

data class DonationBody(val donation_amount: String)
