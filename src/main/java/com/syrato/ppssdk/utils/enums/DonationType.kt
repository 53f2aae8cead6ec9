/*
 * Maps donation amount strings to fixed tiers; any other amount goes to CUSTOM, which keeps it in
 * customValue for serverAmount.
 */
package com.syrato.ppssdk.utils.enums

enum class DonationType(val amount: String, var customValue: String? = null) {
    FIVE_DOLLARS("5.00"),
    TEN_DOLLARS("10.00"),
    TWENTY_DOLLARS("20.00"),
    CUSTOM("custom");

    val serverAmount: String
        get() {
            // A CUSTOM with no value set reports "0".
            return if(this == CUSTOM) customValue ?: "0" else this.amount
        }

    companion object {
        /**
         * Matches exact strings only, so "5.000" becomes CUSTOM. Setting the value changes the one
         * shared CUSTOM instance.
         */
        fun fromValue(value: String): DonationType? = when(value) {
            "", "0", "0.0", "0.00" -> null
            "5", "5.0", "5.00" -> FIVE_DOLLARS
            "10", "10.0", "10.00" -> TEN_DOLLARS
            "20", "20.0", "20.00" -> TWENTY_DOLLARS
            else ->  CUSTOM.apply { customValue = value }
        }

    }
}
