/*
 * Wraps a view as a RecyclerView row, adding no binding or state of its own.
 */
package com.syrato.ppssdk.presentation.shared

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class ProgressViewHolder(view: View) : RecyclerView.ViewHolder(view)
