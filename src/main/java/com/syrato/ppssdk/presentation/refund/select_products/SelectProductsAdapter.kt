/*
 * Shows an order's purchase products grouped under category header rows and reports each change to
 * a product's checked state to the caller. refresh replaces the checked set and rebuilds a flat
 * item list that mixes header strings and products, then redraws everything. getItemViewType
 * returns a layout id based on each element's type, and onCreateViewHolder receives that id as
 * viewType to choose which holder to create.
 */
package com.syrato.ppssdk.presentation.refund.select_products

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.R
import com.syrato.ppssdk.models.order.PurchaseProduct
import com.syrato.ppssdk.presentation.refund.select_products.view_holders.CategoryViewHolder
import com.syrato.ppssdk.presentation.refund.select_products.view_holders.ProductViewHolder

class SelectProductsAdapter(
    private val inflater: LayoutInflater,
    private val checkChangeListener: ((product: PurchaseProduct, isChecked: Boolean) -> Unit)
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Display order: each category name is followed by its products, so positions map straight to
     * rows.
     */
    private val mItems: ArrayList<Any> = arrayListOf()
    /**
     * Selected products as the adapter knows them; contains and remove rely on PurchaseProduct
     * equality.
     */
    private val mChecked: ArrayList<PurchaseProduct> = arrayListOf()

    /**
     * viewType is a layout resource id, as returned by getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == R.layout.pps_sdk_row_cart_category) {
            CategoryViewHolder(inflater.inflate(R.layout.pps_sdk_row_cart_category, parent, false))
        } else {
            ProductViewHolder(
                inflater.inflate(R.layout.pps_sdk_row_refund_product, parent, false)
            ) { product, isChecked ->
                // Only real toggles are passed on; rebinding a row to its known state is not one.
                if (isChecked != mChecked.contains(product)) {
                    if (isChecked) mChecked.add(product) else mChecked.remove(product)
                    checkChangeListener(product, isChecked)
                }
            }
        }

    override fun getItemCount() = mItems.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProductViewHolder) {
            // as? yields null instead of throwing if the element at this position is not a
            // product.
            val product = mItems[position] as? PurchaseProduct
            // mChecked follows refresh and every toggle, so a rebound row shows its own state.
            holder.bind(product, mChecked.contains(product))
        } else if (holder is CategoryViewHolder) {
            holder.bind(mItems[position])
        }
    }

    // Category headers are stored as strings, products as PurchaseProduct
    override fun getItemViewType(position: Int) =
        if (mItems[position] is String) R.layout.pps_sdk_row_cart_category else R.layout.pps_sdk_row_refund_product

    /**
     * The checked set is replaced before the rows are rebuilt, so every rebound row reads the new
     * selection.
     */
    fun refresh(products: List<PurchaseProduct>, checked: List<PurchaseProduct>) {
        mChecked.clear()
        mChecked.addAll(checked)
        recalculate(products)
        // A full refresh, since recalculate rebuilds the whole list.
        notifyDataSetChanged()
    }

    /**
     * groupBy keeps categories in order of first appearance and keeps product order within each
     * group; for example A(X), B(Y), C(X) becomes [X, A, C, Y, B].
     */
    private fun recalculate(products: List<PurchaseProduct>) {
        mItems.clear()
        val groups = products.groupBy { it.categoryName }
        groups.forEach {
            mItems.add(it.key)
            mItems.addAll(it.value)
        }
    }
}
