/*
 * Ties a star image to one product and shows its favoured flag. setupWith stores the product and
 * calls refresh. A tap hands the stored product to the favourite manager and turns progress on.
 * Only refresh turns progress off again, so something must call refresh once the favourite state
 * has changed.
 */
package com.syrato.ppssdk.views

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.models.products.Product

/**
 * A star showing a product's favourite state: brand colour when favoured, normalColor when not. A
 * tap hands the product to FavoriteManager and shows progress until refresh() runs.
 */
class FavoriteButton(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var product: Product? = null

    /**
     * Callers use both the property and the setNormalColor(...) form, so the property's setter
     * has another JVM name and setNormalColor is a function of its own.
     */
    var normalColor: Int = Color.GRAY
        @JvmName("normalColor") set(value) {
            field = value
            refresh()
        }

    /**
     * It defaults to a no-op, so the progress calls do nothing until a listener is set.
     */
    var showProgress: (Boolean) -> Unit = {}
        @JvmName("showProgress") set

    init {
        setOnClickListener {
            // With no product bound, a tap does nothing, and no progress is shown.
            product?.let {
                showProgress(true)
                PPSSDK.favoriteManager.handleFavoriteItem(it)
            }
        }
    }

    fun setNormalColor(color: Int) {
        normalColor = color
    }

    fun setShowProgress(listener: (Boolean) -> Unit) {
        showProgress = listener
    }

    /**
     * A null product hides the button.
     */
    fun setupWith(product: Product?) {
        this.product = product
        // refresh still runs for a null product, which leaves the off-star image and normalColor
        // on the hidden view.
        visibility = if (product == null) View.GONE else View.VISIBLE
        refresh()
    }

    fun refresh() {
        showProgress(false)
        // A null product counts as not favoured.
        val favored = product?.favored == true
        setImageResource(if (favored) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
        setColorFilter(if (favored) PPSSDK.brand.mainColor else normalColor, PorterDuff.Mode.SRC_ATOP)
    }
}
