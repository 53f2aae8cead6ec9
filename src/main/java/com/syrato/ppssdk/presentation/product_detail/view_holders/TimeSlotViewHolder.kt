/*
 * Shows one time slot row. It binds a TimeSlotModel's date and ids into a QuantityFillButton and
 * tints the date's compound drawables with the brand color. bind sets selectedTimeId before it
 * calls setup, and lock and unlock forward to the button.
 */
package com.syrato.ppssdk.presentation.product_detail.view_holders

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.tickets.TimeSlotModel
import com.syrato.ppssdk.views.QuantityFillButton

class TimeSlotViewHolder(root: View) : RecyclerView.ViewHolder(root) {
    private val date : TextView =root.findViewById(R.id.ticket_date)
    private val quantityButton : QuantityFillButton = root.findViewById(R.id.quantity_button)

    fun bind(item : TimeSlotModel?) {
        this.quantityButton.selectedTimeId = item?.timeSlotId
        // A null item or a null productId falls back to an empty id, so setup still gets a
        // non-null string.
        val productId = item?.productId ?: ""
        this.quantityButton.setup(productId)
        this.date.text = item?.displayDate
    }

    /**
     * Tinting is posted to the date view's message queue, so it runs after construction rather
     * than inside it.
     */
    init {
        // Tint the date's compound drawables with the brand color (pressed state slightly transparent)
        date.post {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val main: Int = PPSSDK.brand.mainColor
                val alpha: Int = Color.alpha(main)
                val percentage = 20
                // factor is 20% of the brand color's alpha. For example, alpha 255 gives 51, so
                // the pressed state uses alpha 204 and the normal state keeps the full color.
                val factor = (alpha * (percentage.toFloat() / 100f)).toInt()
                date.compoundDrawableTintList = ColorStateList(
                    arrayOf(
                        intArrayOf(-android.R.attr.state_pressed),
                        intArrayOf(android.R.attr.state_pressed)
                    ), intArrayOf(
                        main,
                        Color.argb(
                            alpha - factor,
                            Color.red(main),
                            Color.green(main),
                            Color.blue(main)
                        )
                    )
                )
            } else {
                // Before API 23, compoundDrawableTintList is unavailable. Each non-null compound
                // drawable gets an SRC_ATOP filter instead, with no pressed variant.
                val color = PorterDuffColorFilter(
                    PPSSDK.brand.mainColor, PorterDuff.Mode.SRC_ATOP
                )
                for (drawable in date.compoundDrawables) {
                    drawable?.colorFilter = color
                }
            }
        }
    }

    fun lock() {
        this.quantityButton.lock()
    }

    fun unlock() {
        this.quantityButton.unlock()
    }
}
