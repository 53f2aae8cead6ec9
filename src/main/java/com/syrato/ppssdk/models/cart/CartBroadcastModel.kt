/*
 * Unpacks a cart broadcast Intent into a cart, size and success and failed lists, defaulting to
 * null, 0 and empty lists.
 */
package com.syrato.ppssdk.models.cart

import android.content.Intent

class CartBroadcastModel private constructor(
    val cart: CartModel?,
    val cartSize: Int,
    val success: List<String>,
    val failed: List<String>
) {
    constructor(intent: Intent?) : this(
        intent?.getParcelableExtra("cart"),
        intent?.getIntExtra("size", 0) ?: 0,
        intent?.getStringArrayListExtra("success") ?: emptyList(),
        intent?.getStringArrayListExtra("failed") ?: emptyList()
    )
}
