/*
 * Checks text against the platform email pattern, where null counts as valid.
 */
package com.syrato.ppssdk.utils

object EmailHelper {
    fun isEmailValid(email: CharSequence?): Boolean {
        return email == null || android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
