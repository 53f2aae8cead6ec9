/*
 * Feeds a RecyclerView with a cart screen: a title row, product rows grouped under category
 * headers and separated by dividers, an optional donation block, and a closing summary row.
 * recalculate flattens the current CartModel into mItems, using Strings for headers, a private
 * sentinel object for dividers, and the models themselves for products and the donation.
 * getItemViewType maps each entry to a layout id, which onCreateViewHolder reuses as the view type
 * to pick what to inflate and which holder to build. refreshCart must run to rebuild mItems and
 * redraw; refreshLock then sends a "refresh" payload to single product rows, which only locks
 * their quantity control instead of rebinding the row.
 */
package com.syrato.ppssdk.presentation.cart

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Guideline
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.PPSSDK
import com.syrato.ppssdk.R
import com.syrato.ppssdk.extensions.imageUrl
import com.syrato.ppssdk.models.cart.CartBroadcastModel
import com.syrato.ppssdk.models.cart.CartModel
import com.syrato.ppssdk.models.cart.CartProductModel
import com.syrato.ppssdk.models.cart.Donation
import com.syrato.ppssdk.utils.PriceHelper
import com.syrato.ppssdk.views.QuantityButton

/**
 * The delivery callback goes to the delivery holder in bind, the discount callback to the summary
 * holder in bind, and the donation-removal callback to each donation holder when it is created.
 */
class CartAdapter(
    private val inflater: LayoutInflater,
    private val selectDeliveryClickListener: (() -> Unit)?,
    private val discountClickListener: ((discount: String?) -> Unit)?,
    private val removeDonationListener: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Sentinel for divider rows; Any compares by identity, so only this exact instance passes the
     * divider test in getItemViewType.
     */
    private val mDivider: Any = Any()
    /**
     * Flattened rows in adapter order, with index 0 as the title placeholder, so an index here is
     * also the adapter position; the summary row sits one past the end.
     */
    private val mItems = arrayListOf<Any>()
    /**
     * Read directly by the summary row; assigning it without calling refreshCart leaves mItems out
     * of step with it.
     */
    var mCart: CartModel? = null

    override fun getItemCount(): Int {
        // The extra row is the summary at position mItems.size. Before the first refreshCart,
        // mItems is empty and the single row at position 0 resolves to the title.
        return mItems.size + 1
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // lock cart item when the "refresh" payload is present
        if (holder is CartTicketViewHolder && payloads.contains("refresh"))
            // Only the quantity control changes; the rest of the row keeps its bound content.
            // Without the payload, or for other holders, the base call ends in the two-argument
            // bind and the row is bound in full.
            holder.lock()
        else
            super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * Title and divider rows carry no data. Ticket and donation entries are safe-cast, so an entry
     * of the wrong type binds as null instead of throwing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CartTicketViewHolder -> {
                holder.bind(mItems[position] as? CartProductModel)
            }

            is CartSummaryViewHolder -> {
                // The summary has no entry in mItems and reads the whole cart from mCart.
                holder.bind(mCart, discountClickListener)
            }

            is CartCategoryViewHolder -> {
                // Also receives the "Donations" header added by recalculate.
                holder.bind(mItems[position])
            }

            is CartDividerViewHolder -> {}
            is CartDeliveryViewHolder -> {
                holder.bind(selectDeliveryClickListener)
            }

            is CartDonationViewHolder -> {
                holder.bind(mItems[position] as? Donation)
            }
        }
    }

    /**
     * viewType is a layout id from getItemViewType, so each branch inflates the layout it matched;
     * any other id, the ticket layout included, builds a ticket holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.pps_sdk_row_cart_title -> {
                val view = inflater.inflate(R.layout.pps_sdk_row_cart_title, parent, false)
                CartTitleViewHolder(view)
            }

            R.layout.pps_sdk_row_cart_category -> {
                val view = inflater.inflate(R.layout.pps_sdk_row_cart_category, parent, false)
                CartCategoryViewHolder(view)
            }

            R.layout.pps_sdk_row_cart_divider -> {
                val view = inflater.inflate(R.layout.pps_sdk_row_cart_divider, parent, false)
                CartDividerViewHolder(view)
            }

            R.layout.pps_sdk_row_cart_delivery -> {
                val view = inflater.inflate(R.layout.pps_sdk_row_cart_delivery, parent, false)
                CartDeliveryViewHolder(view)
            }

            R.layout.pps_sdk_row_cart_summary -> {
                val view = inflater.inflate(R.layout.pps_sdk_row_cart_summary, parent, false)
                CartSummaryViewHolder(view)
            }

            R.layout.pps_sdk_row_cart_donation -> {
                val view = inflater.inflate(R.layout.pps_sdk_row_cart_donation, parent, false)
                CartDonationViewHolder(view, removeDonationListener)
            }

            else -> {
                val view = inflater.inflate(R.layout.pps_sdk_row_cart_ticket, parent, false)
                CartTicketViewHolder(view)
            }
        }
    }

    /**
     * The order of the tests matters: position 0 is checked before the String test so the "TITLE"
     * placeholder is not drawn as a category, and the summary test comes before any mItems lookup,
     * which would be out of range at that position. The "Donations" header is a String and so
     * becomes a category row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            R.layout.pps_sdk_row_cart_title
        } else if (position == mItems.size) {
            R.layout.pps_sdk_row_cart_summary
        } else if (mItems[position] is String) {
            R.layout.pps_sdk_row_cart_category
        } else if (mItems[position] == mDivider) {
            R.layout.pps_sdk_row_cart_divider
        } else if (mItems[position] is Donation) {
            R.layout.pps_sdk_row_cart_donation
        } else {
            R.layout.pps_sdk_row_cart_ticket
        }
    }

    private fun getTickets(): List<CartProductModel> {
        // toSet drops products equal to one another while keeping first-seen order; with no cart
        // or no products the list is empty.
        return ArrayList(mCart?.selectedProducts?.toSet() ?: emptySet())
    }

    /**
     * rebuild the item list from the new cart and refresh the whole list
     */
    fun refreshCart(cart: CartBroadcastModel) {
        mCart = cart.cart
        // Rebuilding before notifying keeps getItemCount and getItemViewType consistent with the
        // new cart when the list redraws.
        recalculate()
        notifyDataSetChanged()
    }

    /**
     * refresh the cart items matching the given variant and time ids so that they get locked
     */
    fun refreshLock(ids: List<Pair<String, String?>>) {
        ids.forEach {
            // Matches on the variant id in string form and on the time id, where a null time id
            // only matches a product whose time id is also null; only the first matching row per
            // pair is notified, and pairs with no row are skipped.
            val position = mItems.indexOfFirst { item ->
                item is CartProductModel && item.variantId.toString() == it.first && item.selectedTimeId == it.second
            }
            if (position != -1)
                notifyItemChanged(position, "refresh")
        }
    }

    private fun recalculate() {
        mItems.clear()
        mItems.add("TITLE")
        // add products
        getTickets().groupBy { it.categoryName }.forEach {
            mItems.add(it.key)
            it.value.forEach { product ->
                mItems.add(product)
                mItems.add(mDivider)
            }
            // groupBy never yields an empty group, so the last entry here is always the divider
            // just added.
            mItems.removeAt(mItems.lastIndex)
        }
        // add donation if exist
        mCart?.donation?.let {
            // An empty donation adds neither the header nor the row.
            if (!it.isEmpty) {
                mItems.add("Donations")
                mItems.add(it)
            }
        }
    }

    /**
     * Views are looked up once per holder; all are nullable except the guideline, which updateSlot
     * uses without a check.
     */
    class CartTicketViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val mTicketImage: ImageView? = itemView.findViewById(R.id.ticket_image)
        private val mTicketName: TextView? = itemView.findViewById(R.id.ticket_name)
        private val mTicketType: TextView? = itemView.findViewById(R.id.ticket_type)
        private val _comboName: TextView? = itemView.findViewById(R.id.combo_name)
        private val mTicketPrice: TextView? = itemView.findViewById(R.id.ticket_price)
        private val mTicketSlot: TextView? = itemView.findViewById(R.id.ticket_slot)
        private val mGuideline = itemView.findViewById<Guideline>(R.id.guideline)
        private val mTicketQuantityButton: QuantityButton? = itemView.findViewById(R.id.quantity_btn)

        fun bind(ticket: CartProductModel?) {
            // Looked up by product id; with a blank or missing URL the image is cleared so a
            // reused row does not keep a previous product's picture.
            val imgUrl = PPSSDK.productImageManager.getImageUrl(ticket?.id?.toString())
            if (imgUrl.isNullOrBlank())
                mTicketImage?.setImageResource(0)
            else
                mTicketImage?.imageUrl(imgUrl)

            mTicketName?.text = ticket?.name
            mTicketType?.text = ticket?.variantName
            _comboName?.text = ticket?.comboName
            // A null ticket or a non-combo product hides the combo name.
            _comboName?.isVisible = ticket?.isComboProduct == true
            mTicketPrice?.text = PriceHelper.formatPrice(ticket?.amountWithFees, false)
            mTicketQuantityButton?.selectedTimeId = ticket?.selectedTimeId
            mTicketQuantityButton?.setup(ticket?.variantId.toString())

            // With a null ticket the slot text and guideline keep whatever the row's previous bind
            // left.
            if (ticket != null) updateSlot(ticket)

            mTicketSlot?.apply {
                // Compound drawable tint lists need API 23; they give the slot icon a lighter
                // pressed state.
                if (Build.VERSION.SDK_INT >= 23) {
                    val mainColor = PPSSDK.brand.mainColor
                    val mainAlpha = Color.alpha(mainColor)
                    val factor = .2f  // pressed state is 20% more transparent
                    // Pressed alpha loses 20% of the brand alpha, e.g. 255 gives 255 - 51 = 204
                    // and 100 gives 100 - 20 = 80; RGB stays the same.
                    val alpha = mainAlpha - (mainAlpha * factor).toInt()
                    val states = arrayOf(
                        intArrayOf(-android.R.attr.state_pressed),
                        intArrayOf(android.R.attr.state_pressed)
                    )
                    val colors = intArrayOf(
                        mainColor, Color.argb(
                            alpha,
                            Color.red(mainColor),
                            Color.green(mainColor),
                            Color.blue(mainColor)
                        )
                    )
                    compoundDrawableTintList = ColorStateList(states, colors)
                } else {
                    // Older platforms get one flat brand color on every non-null compound
                    // drawable, with no pressed variant.
                    val colorFilter =
                        PorterDuffColorFilter(PPSSDK.brand.mainColor, PorterDuff.Mode.SRC_ATOP)
                    compoundDrawables.forEach {
                        it?.colorFilter = colorFilter
                    }
                }
            }
        }

        private fun updateSlot(ticket: CartProductModel) {
            val formattedVisit = ticket.formattedSlotDate
            // The slot row shows only when both a formatted date and a time id exist; the
            // guideline moves from 0.5 to 0.3 to make room for it.
            if (formattedVisit.isNullOrBlank() || ticket.selectedTimeId.isNullOrBlank()) {
                mGuideline.setGuidelinePercent(0.5f)
                mTicketSlot?.isVisible = false
            } else {
                mGuideline.setGuidelinePercent(0.3f)
                mTicketSlot?.isVisible = true
                mTicketSlot?.text = "Visit: $formattedVisit"
            }
        }

        /**
         * Called only from the payload path of onBindViewHolder.
         */
        fun lock() {
            mTicketQuantityButton?.lock()
        }
    }

    class CartSummaryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val mOrderQty: TextView? = itemView.findViewById(R.id.order_qty)
        private val mOrderValue: TextView? = itemView.findViewById(R.id.order_value)
        private val mDiscountActionBtn: TextView? = itemView.findViewById(R.id.discount_action_btn)

        private val _promoName: TextView? = itemView.findViewById(R.id.discount_name)
        private val _promoPrice: TextView? = itemView.findViewById(R.id.discount_price)
        private val _comboContainer: LinearLayout = itemView.findViewById(R.id.combo_container)

        /**
         * The brand color is applied once per holder, not on each bind.
         */
        init {
            mDiscountActionBtn?.setTextColor(PPSSDK.brand.mainColor)
        }

        fun bind(
            cart: CartModel?,
            discountCodeClickListener: ((discount: String?) -> Unit)?
        ) {
            // A null cart leaves the row as it was. Otherwise the combo container is cleared
            // first, because a holder can be bound again and appending without clearing would
            // repeat the combo rows.
            cart ?: return
            // empty container
            _comboContainer.removeAllViews()
            // inflate combo and add to container
            cart.getComboNames()?.forEach { name ->
                val view = LayoutInflater.from(itemView.context)
                    .inflate(R.layout.pps_sdk_row_promo, _comboContainer, false)
                val comboName = view.findViewById<TextView>(R.id.combo_name)
                val comboPrice = view.findViewById<TextView>(R.id.combo_price)
                comboName.text = name

                // Each combo row shows the cart's price for that combo name.
                comboPrice.text = cart.getPriceFor(name)
                _comboContainer.addView(
                    view,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                )
            }
            // bind promo
            _promoPrice?.isVisible = !cart.getPromoName().isNullOrBlank()
            // Name and price are hidden together when the promo name is blank, though their text
            // is still set.
            _promoName?.isVisible = !cart.getPromoName().isNullOrBlank()
            _promoPrice?.text = cart.getPriceFor(cart.getPromoName())
            _promoName?.text = cart.getPromoName()

            // order summary
            mOrderQty?.text = cart.selectedProductsCount.toString()
            // The total comes from finalAmount and the count from selectedProductsCount, both read
            // from the cart as bound.
            mOrderValue?.text = PriceHelper.formatPrice(cart.finalAmount, false)

            // discount
            mDiscountActionBtn?.setText(
                if (cart.getPromoCode().isNullOrBlank()) R.string.pps_sdk_Add_Discount_Code
                else R.string.pps_sdk_Remove_Discount_Code
            )
            // The listener gets the promo code of the cart bound here; a blank or null code
            // matches the "add" label, any other the "remove" label.
            mDiscountActionBtn?.setOnClickListener {
                discountCodeClickListener?.invoke(cart.getPromoCode())
            }
        }
    }

    class CartDeliveryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val mSelectDeliveryMethodBtn: View? =
            itemView.findViewById(R.id.select_delivery_method_btn)


        init {
            // Both the icon and the label take the brand color once, at holder creation.
            itemView.findViewById<ImageView>(R.id.delivery_motor_img)?.apply {
                val mainColor = PPSSDK.brand.mainColor
                colorFilter = PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP)
            }
            itemView.findViewById<TextView>(R.id.select_delivery_method_txt)?.apply {
                setTextColor(PPSSDK.brand.mainColor)
            }
        }

        /**
         * Binding only replaces the click listener; a null callback makes the click do nothing.
         */
        fun bind(deliveryMethodClickListener: (() -> Unit)?) {
            mSelectDeliveryMethodBtn?.setOnClickListener {
                deliveryMethodClickListener?.invoke()
            }
        }
    }

    class CartCategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val mCategoryName: TextView? = itemView.findViewById(R.id.category_name)

        fun bind(title: Any?) {
            // Anything that is not a String shows an empty title.
            mCategoryName?.text = title as? String ?: ""
        }
    }

    /**
     * Divider and title rows show only their layout and are never bound with data.
     */
    class CartDividerViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class CartTitleViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
