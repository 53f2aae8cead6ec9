/*
 * Wraps a card-list row view that needs no binding or click handling.
 */
package com.syrato.ppssdk.presentation.payments.card_list.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
