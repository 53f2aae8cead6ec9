/*
 * Groups several UpdateCart entries into one request body under one list field.
 */
package com.syrato.ppssdk.models.cart

class MultiUpdateRequest(
        val selected_products_variants_data: List<UpdateCart>
)
