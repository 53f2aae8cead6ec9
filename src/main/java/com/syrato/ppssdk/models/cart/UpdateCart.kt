/*
 * One cart line's new quantity with optional time slot and variant.
 */
package com.syrato.ppssdk.models.cart

class UpdateCart(
        val new_count: Int,
        val datetime_slot: String?,
        val product_variant: String? = null
)
