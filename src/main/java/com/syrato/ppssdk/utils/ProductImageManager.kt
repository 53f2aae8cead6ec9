/*
 * Caches product image URLs in private SharedPreferences keyed by product id, so a URL seen in a
 * product list can later be found by id alone.
 */
package com.syrato.ppssdk.utils

import android.content.Context
import android.content.SharedPreferences

import com.syrato.ppssdk.models.products.Product

class ProductImageManager(val context: Context) {
    companion object {
        private const val PREF_NAME = ".product_images"
    }

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun storeProductImageUrl(list: List<Product>) {
        list.forEach { storeProductImageUrl(it) }
    }
    fun storeProductImageUrl(product: Product) {
        sharedPreferences.edit().apply {
            // A null or blank image writes nothing, so an earlier URL for that id survives.
            if (!product.image.isNullOrBlank()) {
                putString(product.id, product.image)
            }
        }.apply()
    }

    fun getImageUrl(productId: String?): String? {
        if (productId == null) return null

        return sharedPreferences.getString(productId, null)
    }
}
