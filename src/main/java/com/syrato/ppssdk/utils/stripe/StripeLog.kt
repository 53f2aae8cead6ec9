/*
 * Payment log entry; success may be null, and params starts empty and can be changed.
 */
package com.syrato.ppssdk.utils.stripe

class StripeLog(val title: String, val subtitle: String, val success: Boolean?) {
    val params = HashMap<String, String>()
}
