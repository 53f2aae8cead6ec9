/*
 * Loads an Image into an ImageView that may be null: web images go through PPSSDK.imageLoader,
 * resource images are set directly, and a null image changes nothing.
 */
package com.syrato.ppssdk.extensions

import android.widget.ImageView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.config.Image
import com.syrato.ppssdk.config.ResourceImage
import com.syrato.ppssdk.config.WebImage

fun ImageView?.imageUrl(url: String?) {
    this?.let {
        // A null url still reaches the loader, as an empty string.
        PPSSDK.imageLoader.invoke(this, url ?: "")
    }
}

fun ImageView?.imageFrom(image: Image?) {
    when (image) {
        is WebImage -> {
            imageUrl(image.url)
        }
        is ResourceImage -> {
            this?.setImageResource(image.resourceId)
        }
        null -> {}
    }
}
