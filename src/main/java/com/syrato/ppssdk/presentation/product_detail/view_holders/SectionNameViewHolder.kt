/*
 * Wraps a static section header view and has no binding logic.
 */
package com.syrato.ppssdk.presentation.product_detail.view_holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SectionNameViewHolder(view: View) : RecyclerView.ViewHolder(view)
