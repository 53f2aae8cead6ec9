/*
 * Binds one purchased product to a selectable list row that shows its image, name, formatted price
 * and a check box. The check-change listener is attached once in init. It finds the row's current
 * product through the tag that bind stores on the check box, so a recycled row reports the product
 * it now shows to checkChangeListener. The check box takes the brand main colour: API 23 and up
 * uses a tint list with a pressed state, and older versions use a colour-filtered drawable.
 */
package com.syrato.ppssdk.presentation.refund.select_products.view_holders

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.imageUrl
import com.syrato.ppssdk.models.order.PurchaseProduct
import com.syrato.ppssdk.utils.PriceHelper

class ProductViewHolder(view : View, checkChangeListener : ((PurchaseProduct,Boolean)->Unit)?) : RecyclerView.ViewHolder(view)  {
    private val mTicketImage : ImageView? = itemView.findViewById(R.id.ticket_image)
    private val mTicketName : TextView? = itemView.findViewById(R.id.ticket_name)
    private val mTicketPrice : TextView? = itemView.findViewById(R.id.ticket_price)
    private val mCheck : CheckBox? = itemView.findViewById(R.id.check_box)

    init {
        // Because bind sets the tag before it sets isChecked, a change of checked state during
        // bind also reaches checkChangeListener, with the newly bound product.
        mCheck?.setOnCheckedChangeListener { buttonView, isChecked ->
            val product = buttonView.getTag(R.id.recycler_item_tag) as? PurchaseProduct
            product?.let {
                checkChangeListener?.invoke(it,isChecked)
            }
        }
        mCheck?.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The first entry matches every non-pressed state, so only pressed rows reach the
                // second entry and clickColor.
                val states = arrayOf(
                    intArrayOf(-android.R.attr.state_pressed),
                    intArrayOf(android.R.attr.state_pressed)
                )

                // Pressed state uses the brand colour with its alpha reduced by 20%
                val mainColor = PPSSDK.brand.mainColor
                val alpha = Color.alpha(mainColor)
                // For an opaque brand colour, alpha 255 gives a reducedAlpha of 51, so the pressed
                // alpha is 204.
                val reducedAlpha = (alpha * 0.20f).toInt()
                val clickColor = Color.argb(alpha-reducedAlpha, Color.red(mainColor), Color.green(mainColor), Color.blue(mainColor))

                val colors = intArrayOf(
                    mainColor,
                    clickColor
                )

                buttonTintList = ColorStateList(states,colors)
            } else {
                @DrawableRes val checkDrawableRes = R.drawable.pps_sdk_square_check_box
                val newColor = PPSSDK.brand.mainColor
                // SRC_ATOP paints the colour only over the drawable's existing pixels, so the
                // check box keeps its shape.
                val porterDuffColorFilter = PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_ATOP)
                val checkDrawable = ContextCompat.getDrawable(context,checkDrawableRes)
                checkDrawable?.colorFilter = porterDuffColorFilter
                buttonDrawable = checkDrawable
            }
        }
    }

    fun bind(product : PurchaseProduct?, isChecked : Boolean) {
        // A null product leaves every view as it was, still showing whatever the row held before.
        product?.let { model ->
            val imagePath = PPSSDK.productImageManager.getImageUrl(model.id.toString())
            imagePath?.takeIf {
                it.isNotBlank()
            }?.let {
                mTicketImage?.imageUrl(it)
            } ?: kotlin.run {
                // A missing or blank URL sets resource 0, which shows no image, so a recycled row
                // does not keep the previous product's picture.
                mTicketImage?.setImageResource(0)
            }

            mTicketName?.text = model.name
            mTicketPrice?.text = PriceHelper.formatPrice(model.finalAmount, false)
            mCheck?.setTag(R.id.recycler_item_tag,model)
            mCheck?.isChecked = isChecked
        }
    }

}
