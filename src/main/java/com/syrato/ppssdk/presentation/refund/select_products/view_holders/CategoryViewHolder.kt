/*
 * Displays a category title in a list row, if the row layout has a category name view.
 */
package com.syrato.ppssdk.presentation.refund.select_products.view_holders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrato.ppssdk.R

class CategoryViewHolder(view : View) : RecyclerView.ViewHolder(view)  {
    private val mCategoryName : TextView? = itemView.findViewById(R.id.category_name)

    fun bind(title : Any?) {
        // A null or non-String title shows as empty text.
        mCategoryName?.text = title as? String ?: ""
    }

}
